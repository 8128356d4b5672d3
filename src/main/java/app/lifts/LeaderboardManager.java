/*
 * Keeps the signed-in leaderboard user's session and sends their profile, day logs, group and
 * campaign calls to the leaderboard API as JSON requests, reporting failures through callbacks and
 * broadcasts. Callers hand a one-shot callback through requestCallback or responseCallback;
 * sendRequest and sendSignedRequest take it, clear the field, and give it to the response handler.
 * Each request carries an app token (mode 1) or a user token (mode 2) as a bearer header. When a
 * 401 reports a bad, expired or missing token, buildException parks the command in pendingCommand
 * and in prefs, then starts a refresh. The constructor also trims the two image caches.
 */
package app.lifts;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.messaging.ReauthCallback;
import com.welriria.apis.ResultCallback;

import app.dispatch.AuthCompleteListener;
import app.http.ApiClient;
import app.receivers.ActionReceiver;
import app.receivers.MultiActionReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import model.CellSize;
import model.DateFormats;
import model.Dictionary;
import model.ImageData;
import model.JsonArray;

import tasks.PushRetryTask;
import geo.Coordinate;
import app.callbacks.Callback2;
import mapping.MapController;

public final class LeaderboardManager
{
    /**
     * Broadcast action names are prefixed with the resource package so they stay distinct from
     * other apps' actions on the event bus.
     */
    public static final String leadLogPostedAction = ResortApplication.resourcePackage + ".leadLogPosted";
    public static final String leadUserUpdatedAction = ResortApplication.resourcePackage + ".leadUserUpdated";
    public static final String leaderSummaryAction = ResortApplication.resourcePackage + ".leaderSummary";
    public static final String leaderImageLoadedAction = ResortApplication.resourcePackage + ".leaderImageLoaded";
    public static final String leaderErrorAction = ResortApplication.resourcePackage + ".leaderError";
    public static final String leaderGroupsUpdatedAction = ResortApplication.resourcePackage + ".leaderGroupsUpdated";
    public static final String leaderGroupMembersUpdatedAction = ResortApplication.resourcePackage + ".leaderGroupMembersUpdated";
    public static final String leaderUserInfoUpdatedAction = ResortApplication.resourcePackage + ".leaderUserInfoUpdated";
    public static final String groupMemberStatusChangedAction = ResortApplication.resourcePackage + ".groupMemberStatusChanged";
    public static final String leaderCampaignsUpdatedAction = ResortApplication.resourcePackage + ".leaderCampaignsUpdated";
    public static final String leaderCampaignUpdatedAction = ResortApplication.resourcePackage + ".leaderCampaignUpdated";
    public static final String leaderCampaignImageLoadedAction = ResortApplication.resourcePackage + ".leaderCampaignImageLoaded";

    /**
     * Copied from ResortApplication each time an instance is built; every request URL is this base
     * plus an endpoint.
     */
    public static String apiBaseUrl;
    /**
     * Created lazily by getInstance; the constructor starts network calls, so building it has side
     * effects.
     */
    public static LeaderboardManager instance = null;

    /**
     * Pattern gives the day number followed by the abbreviated month name.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM");
    /**
     * Order matters: buildException returns the first mapping whose pattern occurs in the server
     * message, and joinGroupFromUri reads index 1 directly. Reordering the list changes both.
     */
    public static final ArrayList errorMappings = new ArrayList(10);
    static {
        errorMappings.add(new ErrorMapping("Name has already been taken", "Cannot Create Group", "A group with that name is already in use."));
        errorMappings.add(new ErrorMapping("trying to mutate a resource", "Cannot Join Group", "The invitation was intended for another user."));
        errorMappings.add(new ErrorMapping("Could not find UserGroup with id", "Cannot Show Group", "The group does not exist."));
        errorMappings.add(new ErrorMapping("No user group found with that id", "Cannot Show Group", "You are not a member."));
        errorMappings.add(new ErrorMapping("Could not find user group membership", "Missing Group Member", "You are not associated with the group."));
        errorMappings.add(new ErrorMapping("Name can't be blank", "Cannot Create Group", "The name is invalid."));
        errorMappings.add(new ErrorMapping("Email address has already been taken", "Cannot Change Email", "The address is in use by another account."));
        errorMappings.add(new ErrorMapping("Invalid external id", "Cannot Access Account", "Account credentials are invalid."));
    }

    /**
     * Every key here becomes a query parameter of the leaderboard URL; the constructor always adds
     * resort_identifier, so the first parameter exists and gets the "?".
     */
    public final Dictionary leaderboardParams = new Dictionary();
    public String currentUserId;
    public Dictionary currentUserInfo;
    public Date lastSyncDate;
    public Date lastSummaryDate;
    public Date lastLeaderboardDate;
    public Date lastCampaignDate;
    /**
     * Set by flushPendingLog before posting the stored day log, so a second flush does not post
     * the same log twice.
     */
    public boolean logUploadInProgress;

    /**
     * Searched by findGroupById and walked by setSharingGroup; emptied by clearSession.
     */
    public JsonArray groupMemberships = new JsonArray(5);
    public JsonArray pendingRequests = new JsonArray(5);
    public JsonArray queuedCommands = new JsonArray(5);
    public Callback2 requestCallback;
    public Callback2 responseCallback;
    /**
     * Holds endPoint, body, method and sendMode of a request that failed on a token error, so
     * retryPendingCommand can resend it after a refresh.
     */
    public Dictionary pendingCommand;
    public Dictionary currentGroupMembership;
    public Dictionary sharingMembership;

    public JsonArray pendingList;
    public final Coordinate requestQueue = new Coordinate();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PushRetryTask refreshTask = new PushRetryTask(this, 7);

    /**
     * Zero means no group filter; any other value is appended to the leaderboard query as
     * user_group_id.
     */
    public int userGroupId;
    public Dictionary cachedGroup;
    public MapController mapController;
    public JsonArray additionalProperties;

    public final File leaderImagesDir;
    public final File campaignImagesDir;
    /**
     * The regex split needs the escaped pipe, because a bare "|" would match the empty string
     * between characters.
     */
    public static final String[] bannedWords = "shit|piss|fuck|cunt|cocksucker|tits|asshole|nigga|nigger|whore|bitch|jesus christ|anonymous".split("\\|");

    public LeaderboardManager()
    {
        apiBaseUrl = ResortApplication.apiBaseUrl;

        // Refresh triggers are returning to the foreground and the network coming back, plus
        // logging changes when cloud storage is off.
        IntentFilter triggers = new IntentFilter(".appToForeground");
        triggers.addAction(".networkOn");
        if (!ResortApplication.dataStore.cloudEnabled) {
            triggers.addAction(LocationTracker.loggingChangedAction);
        }

        MultiActionReceiver onChange = new MultiActionReceiver(this, 13);

        // Seeds the leaderboard query with the resort id, so fetchLeaderboard can always start its
        // query with "?".
        leaderboardParams.put(ResortApplication.dataStore.getContactsId(), "resort_identifier");

        currentUserId = AppPrefs.getString("currentUserID");
        currentUserInfo = (Dictionary) AppPrefs.parseStoredXml("currentUserInfo");
        // A stored user with a token resumes at once, loading groups and posting any saved day
        // log; without a token, fetchUserProfile first gets one.
        if (currentUserId != null)
        {
            if (AppPrefs.getString("userToken") != null)
            {
                fetchGroupMemberships(null);
                flushPendingLog();
            }
            else {
                fetchUserProfile(currentUserId, null);
            }
        }

        // Manage cached images
        leaderImagesDir = new File(ResortApplication.cacheDir.getPath(), "leaderImages");
        if (!leaderImagesDir.exists()) {
            leaderImagesDir.mkdir();
        }

        File[] files = leaderImagesDir.listFiles();
        int count = files.length;
        JsonArray entries = new JsonArray(count);
        for (File file : files) {
            Dictionary entry = new Dictionary();
            entry.put(file.getPath(), "path");
            entry.put(new Date(file.lastModified()), "date");
            entries.add(entry);
        }
        // Descending by date when the flag means not ascending; the loop below relies on the sort
        // order to choose which files to keep.
        entries.sort(false, "date");
        // Deletes from the end down to index 151, so the first 151 sorted entries stay. For
        // example, with 200 files, indices 199 through 151 (49 files) are deleted.
        for (int idx = count - 1; idx > 150; idx--) {
            Dictionary entry = (Dictionary) entries.get(idx);
            new File(entry.getString("path")).delete();
        }

        campaignImagesDir = new File(ResortApplication.cacheDir.getPath(), "campaignImages");
        if (!campaignImagesDir.exists()) {
            campaignImagesDir.mkdir();
        }

        // Register notifications
        ResortApplication.eventBus.registerReceiver(onChange, triggers);

        // Clear old images
        files = campaignImagesDir.listFiles();
        for (File file : files) {
            // 86400 × 1000 × 2 = 172,800,000 ms, so campaign images untouched for two days are
            // removed; touchBadgeImages renews the ones still in use.
            if (System.currentTimeMillis() > file.lastModified() + 86400L * 1000 * 2) {
                file.delete();
            }
        }
    }

    public static LeaderboardManager getInstance()
    {
        if (instance == null)
        {
            instance = new LeaderboardManager();
        }
        return instance;
    }

    /**
     * Builds the "user" JSON object and sends it as a PATCH for an existing user or a POST that
     * creates one. The "leaderboardHideName" pref must exist, because its state sets is_private. A
     * null profile is allowed only when isChange is true, since the POST branch reads profile_id
     * from it.
     */
    public final void uploadProfile(Dictionary profile, boolean isChange)
    {
        Dictionary options = (Dictionary) AppPrefs.parseStoredXml("leaderboardHideName");
        Dictionary user = new Dictionary();

        if (profile != null)
        {
            // Stays empty when no image is given; an image whose bytes do not decode is sent as
            // the Base64 of zero bytes.
            String imageData = "";
            ImageData userImage = (ImageData)profile.getObject("profile_image");
            if (userImage != null)
            {
                Bitmap pickerImg, profileImg = null;
                byte[] rawData = userImage.bytes;
                if (rawData != null) {
                    profileImg = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
                }

                if (profileImg != null) {
                    // Shrunk to 32×32 and saved as PNG before Base64, which keeps the JSON body
                    // small.
                    pickerImg = Bitmap.createScaledBitmap(profileImg, 32, 32, true);

                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    pickerImg.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    imageData = Base64.encodeToString(outStream.toByteArray(), Base64.NO_WRAP);
                }
                else {
                    imageData = Base64.encodeToString(new byte[0], Base64.NO_WRAP);
                }
            }
            if (currentUserId != null) {
                // Drops the cached copy of this user's picture so the new one is loaded on the
                // next view.
                new File(leaderImagesDir, currentUserId).delete();
            }
            user.put(imageData, "profile_image");
            user.put(profile.getString("email_address"), "email_address");
            user.put(profile.getString("display_name"), "display_name");
        }
        // Any state above zero marks the profile private; zero or below keeps it public.
        user.putObject("is_private", new CellSize(options.getInt("state") > 0));
        user.putObject("hide_public_email_address", new CellSize(false));
        user.put(AppPrefs.getString("pushDeviceID"), "pushwoosh_user_id");

        Dictionary params = new Dictionary();
        params.putObject("user", user);

        if (isChange) {
            // Endpoint "users/<id>" with PATCH gets a validation header built from the user id in
            // sendSignedRequest.
            sendSignedRequest(params, "users/" + currentUserId, "PATCH");
        }
        else {
            user.put(profile.getString("profile_id"), "external_id");
            user.put(ResortApplication.dataStore.getContactsId(), "resort_identifier");
            sendSignedRequest(params, "users", "POST");
        }
    }

    /**
     * Sends a JSON body with a bearer token and, for some endpoints, an RT-Validation header, then
     * queues it with an ActionReceiver. The handler gets the endpoint, method, body and mode so a
     * failure can be parked and replayed. A null or unserialisable params sends an empty body.
     */
    public final void sendSignedRequest(Dictionary params, String endPoint, String method)
    {
        String cmdUrl = apiBaseUrl + endPoint;
        MediaType mtype = MediaType.get("application/json;charset=UTF-8");
        String build = DataUtils.toJson(params);
        RequestBody bdy = RequestBody.create(build != null ? build : "", mtype);
        Request.Builder conn = new Request.Builder();
        conn.url(cmdUrl);
        conn.method(method, bdy);

        String token;
        int mode;
        if (endPoint.equals("users"))
        {
            // Validation header derived from characters of the external id
            Dictionary user = params.getDictionary("user");
            String extern = user.getString("external_id");
            // Needs an external id of at least eight characters. The product of the char codes at
            // 4 and 7 seeds the signature; for example 'a' (97) and 'b' (98) give 9506.
            int shake = extern.charAt(4) * extern.charAt(7);
            StringBuilder verify = DataUtils.signatureFor(shake, false);
            // The two source characters are written back crossed: position 4 gets char 7 and
            // position 7 gets char 4.
            verify.setCharAt(4, extern.charAt(7));
            verify.setCharAt(7, extern.charAt(4));
            conn.addHeader("RT-Validation", verify.toString());

            // Creating a user happens before any user token exists, so this call uses the app
            // token.
            token = AppPrefs.getString("appAuthToken");
            mode = 1;
        }
        else {
            if (endPoint.endsWith("resort_days"))
            {
                // Validation header derived from the first and last track start times
                Dictionary day = params.getDictionary("resort_day");
                JsonArray tracks = day.getArray("tracks");
                Dictionary first = tracks.getDictionary(0);
                String startTime = first.getString("start_time");
                first = tracks.getDictionary(tracks.values.size() - 1);
                String finishTime = first.getString("start_time");

                // Here the flag passed to signatureFor is true, unlike the two user-id signatures.
                int shake = startTime.charAt(15) * finishTime.charAt(18);
                StringBuilder verify = DataUtils.signatureFor(shake, true);
                verify.setCharAt(4, finishTime.charAt(18));
                verify.setCharAt(7, startTime.charAt(15));
                conn.addHeader("RT-Validation", verify.toString());
            }
            else if (endPoint.startsWith("users") && (method.equals("PATCH") || method.equals("DELETE"))) {
                // The id is whatever follows the last '/', so it needs eight or more characters
                // for the indexing below.
                String userId = endPoint.substring(endPoint.lastIndexOf('/') + 1);
                int shake = userId.charAt(4) * userId.charAt(7);
                StringBuilder verify = DataUtils.signatureFor(shake, false);
                verify.setCharAt(4, userId.charAt(7));
                verify.setCharAt(7, userId.charAt(4));
                conn.addHeader("RT-Validation", verify.toString());
            }

            token = AppPrefs.getString("userToken");
            mode = 2;
        }

        conn.addHeader("Authorization", "Bearer " + token);

        Request req = conn.build();
        // Takes the caller's one-shot callback and clears the field, so the next request cannot
        // pick up a callback that was not meant for it.
        Callback2 callback = this.responseCallback;
        this.responseCallback = null;
        ActionReceiver handler = new ActionReceiver(this, endPoint, method, callback, build, mode);
        ResponseCache.enqueue(req, handler);
    }

    public final boolean isSignedIn() {
        return currentUserId != null && AppPrefs.getString("userToken") != null;
    }

    /**
     * Unless refresh is set, a stored token whose date is later than 24 hours before now counts as
     * fresh: the callback gets (null, null) and no request is sent. Otherwise an App Check token
     * is fetched first and AuthCompleteListener continues the exchange.
     */
    public final void refreshUserToken(String extern, boolean refresh, Callback2 callback)
    {
        if (!refresh)
        {
            String refreshToken = AppPrefs.getString("userToken");
            String tokenDate = AppPrefs.getString("userTokenDate");
            if (refreshToken != null && tokenDate != null)
            {
                Date expiry = IsoDates.parseIsoDate(tokenDate);
                // 86400 × 1000 ms is one day, so a token dated 23 hours ago passes and one dated
                // 25 hours ago does not.
                if (expiry != null && expiry.after(new Date(System.currentTimeMillis() - (86400L * 1000)))) {
                    callback.onResult(null, null);
                    return;
                }
            }
        }
        FirebaseAppCheck.getInstance().getAppCheckToken(false)
                .addOnCompleteListener(new AuthCompleteListener(this, extern, callback, 12));
    }

    public final void requestAuthToken(String externId, String hashKey, Callback2 callback)
    {
        // The external id is appended without URL encoding, so it goes into the query exactly as
        // given.
        String authUrl = apiBaseUrl + "auth?app_id=" + ResortApplication.dataStore.getContactsId() +
                "&auth_id=" + ResortApplication.authId + "&user_external_id=" + externId;

        Request.Builder request = new Request.Builder();
        request.url(authUrl);
        MediaType mtype = MediaType.get("application/json;charset=UTF-8");
        request.method("POST", RequestBody.create("", mtype));

        // Without a hash key the POST goes out with no signature header.
        if (hashKey != null)
        {
            Headers.Builder hb = new Headers.Builder();
            hb.add("RT-Signature", hashKey);
            request.headers(hb.build());
        }

        Request req = request.build();
        FeedLoadCallback handler = new FeedLoadCallback(this, callback, 2);
        ResponseCache.fetch(req, handler);
    }

    /**
     * Sends a GET (the builder's default) to apiBaseUrl + endPoint. Only endpoints containing
     * "user_group" use the user token; all others use the app token. A leaderboard URL with a
     * user_group_id filter therefore switches to the user token, while "users/<id>/summary" still
     * uses the app token.
     */
    public final void sendRequest(String endPoint)
    {
        String fullUrl = apiBaseUrl + endPoint;
        String token;
        int mode;

        if (endPoint.contains("user_group")) {
            token = AppPrefs.getString("userToken");
            mode = 2;
        }
        else {
            token = AppPrefs.getString("appAuthToken");
            mode = 1;
        }

        Headers.Builder hb = new Headers.Builder();
        hb.add("Authorization", "Bearer " + token);
        Headers headers = hb.build();

        Request.Builder request = new Request.Builder();
        request.url(fullUrl);
        request.headers(headers);

        Request req = request.build();

        // One-shot handoff as in sendSignedRequest: the field is cleared once the request is
        // queued.
        Callback2 callback = this.requestCallback;
        this.requestCallback = null;
        ApiClient handler = new ApiClient();
        handler.manager = this;
        handler.endPoint = endPoint;
        handler.callback = callback;
        handler.mode = mode;
        ResponseCache.enqueue(req, handler);
    }

    public final void checkDisplayName(String name, Callback2 callback)
    {
        if (name != null)
        {
            requestCallback = callback;
            try {
                // URL encoding turns spaces into '+' and escapes '&', so the name stays in one
                // query parameter.
                sendRequest("users/check_display_name?display_name=" + URLEncoder.encode(name, "UTF-8"));
            } catch (Exception caught) {
                // Reports (true, error) when the request could not be built.
                callback.onResult(true, caught);
            }
        }
        else {
            callback.onResult(null, new Exception("Invalid Display Name"));
        }
    }

    public final void fetchUserProfile(String extern, Callback2 callback)
    {
        if (extern != null)
        {
            // Wraps the caller's callback so the token refresh finishes before the profile step
            // continues.
            Callback2 after = new TaskResultListener(callback, 1);
            refreshUserToken(extern, false, after);
        }
        else if (callback != null)
        {
            callback.onResult(null, DataUtils.buildError("Profile Error", "Missing user identifier."));
        }
    }

    public final void updateProfile(Dictionary profile, Callback2 callback)
    {
        // Must be set before uploadProfile, whose sendSignedRequest call takes and clears it.
        responseCallback = callback;
        uploadProfile(profile, true);
    }

    /**
     * Sets each badge file's modified time to now, so the constructor's two-day cleanup keeps
     * images the campaigns still use. Only the last path segment is used to locate the file in
     * campaignImagesDir.
     */
    public final void touchBadgeImages(JsonArray items)
    {
        for (Iterator itr = items.values.iterator(); itr.hasNext();)
        {
            Dictionary goal = (Dictionary) itr.next();
            String badgePath = goal.getString("badge_image");
            if (badgePath != null)
            {
                String fileName = new File(badgePath).getName();
                new File(campaignImagesDir + "/" + fileName).setLastModified(System.currentTimeMillis());
            }
        }
    }

    public final void fetchLeaderboard()
    {
        StringBuilder path = new StringBuilder("leaderboard");
        Dictionary params = leaderboardParams;
        String[] keys = params.keys();
        int idx = 0;
        for (String key : keys)
        {
            // The first key gets "?" and the rest get "&". For example, one param plus a user and
            // group 12 give
            // "leaderboard?resort_identifier=R&user_external_id=U&exclude_profile_image=true&limit=50&user_group_id=12".
            String entry = String.format(idx > 0 ? "&%s=%s" : "?%s=%s", key, params.getString(key));
            path.append(entry);
            idx++;
        }
        if (currentUserId != null)
        {
            path.append("&user_external_id=" + currentUserId);
        }
        path.append("&exclude_profile_image=true&limit=50");
        if (userGroupId != 0) {
            path.append(String.format("&user_group_id=%d", userGroupId));
        }
        if (additionalProperties != null){
            // Reads indices 0 and 1, so the array needs at least two entries; they go out as a
            // JSON-style two-element list.
            path.append(String.format("&additional_properties=[\"%s\",\"%s\"]", additionalProperties.get(0), additionalProperties.get(1)));
        }
        sendRequest(path.toString());
    }

    public final void fetchGroup(Dictionary group, ResultCallback callback)
    {
        // A null group sends nothing and the callback is never called.
        if (group != null)
        {
            requestCallback = callback;
            sendRequest("resorts/" + ResortApplication.dataStore.getContactsId() + "/user_groups/" + group.getString("group_id"));
        }
    }

    /**
     * Turns the runs of a day log into a resort_day JSON object, saves it in prefs as
     * "leadPendingLog", and tries to post it. Saving it first means an offline or signed-out user
     * still keeps the log for a later flush.
     */
    public final void submitLeaderLog(Dictionary source, boolean replace, ResultCallback callback)
    {
        responseCallback = callback;

        Dictionary resort_day = new Dictionary();
        Date index = ((DateFormats) source.getObject("logDate")).value;
        String logDate = IsoDates.formatIsoDate(index);
        resort_day.put(logDate, "log_date");
        resort_day.put(ResortApplication.dataStore.getContactsId(), "resort_identifier");

        String vers = ResortApplication.versionName;
        Dictionary device = new Dictionary();
        device.put(vers, "app_version");
        device.put(Build.MODEL, "model");
        device.put(Build.VERSION.RELEASE, "system_version");
        resort_day.putObject("device", device);

        JsonArray logRuns = (JsonArray) source.getObject("logRuns");
        JsonArray tracks = new JsonArray(logRuns.values.size());
        for (Iterator iterator = logRuns.values.iterator(); iterator.hasNext();)
        {
            Dictionary header = (Dictionary) iterator.next();
            Dictionary track = new Dictionary();

            CellSize trackStart = (CellSize) header.getObject("trackStartTime");
            // The track start is stored as a number and is converted to a Date before ISO
            // formatting.
            Date trackDate = DateFormats.format(trackStart.value);
            track.put(IsoDates.formatIsoDate(trackDate), "start_time");
            track.putObject("duration", header.getObject("trackDuration"));
            track.putObject("distance_vertical", header.getObject("trackDrop"));
            track.putObject("distance_surface", header.getObject("trackDistance"));
            track.putObject("speed_max", header.getObject("trackMaxSpeed"));

            Dictionary lift = (Dictionary) header.getObject("tracklift");
            // Runs without a lift record are sent with no lift_identifier.
            if (lift != null) {
                track.putObject("lift_identifier", lift.getObject("masterID"));
            }
            tracks.add(track);
        }

        resort_day.putObject("tracks", tracks);

        Dictionary params = new Dictionary();
        params.putObject("resort_day", resort_day);
        if (replace) {
            params.putObject("force_replace_data", new CellSize(true));
        }

        AppPrefs.putString("leadPendingLog", params.toJsonString());

        flushPendingLog();
        // If flushPendingLog sent nothing (offline, signed out or busy), this stops the callback
        // from sticking to the next unrelated signed request.
        responseCallback = null;
    }

    public final void refreshCampaigns(boolean refresh)
    {
        // Without a forced refresh, campaigns reload at most once per 60 × 60 × 1000 = 3,600,000
        // ms (one hour) after lastCampaignDate.
        if (refresh || lastCampaignDate == null || System.currentTimeMillis() - lastCampaignDate.getTime() > (60 * 60 * 1000))
        {
            if (currentUserId != null)
            {
                sendRequest("resorts/" + ResortApplication.dataStore.getContactsId() + "/leaderboard_milestones" + "?user_external_id=" + currentUserId);
            }

            if (currentUserId != null)
            {
                // Campaigns are requested from the start of the current season for this user.
                String key = IsoDates.formatIsoDate((Date) ResortApplication.dataStore.currentSeason.primary);
                String f = Strings.NameBuilder.concat(Strings.NameBuilder.concat("?start_date=", key), "&user_external_id=") + currentUserId;
                sendRequest("resorts/" + ResortApplication.dataStore.getContactsId() + "/leaderboard_campaigns" + f);
            }
        }
    }

    public final void flushPendingLog()
    {
        // Offline or signed-out calls return at once and leave the stored log in prefs for the
        // next try.
        if (!ResortApplication.isNetworkAvailable() || !isSignedIn()) {
            return;
        }

        Dictionary logEntry = (Dictionary) AppPrefs.parseStoredXml("leadPendingLog");
        if (logEntry != null && !logUploadInProgress)
        {
            logUploadInProgress = true;
            // Posts to "users/<id>/resort_days", so sendSignedRequest adds the track-time
            // validation header.
            sendSignedRequest(logEntry, Strings.NameBuilder.path("users/", currentUserId, "/resort_days"), "POST");
        }
    }

    /**
     * Caches the user info in memory and prefs and copies its is_private flag into the
     * "leaderboardHideName" state (1 private, 0 public), which uploadProfile later reads. Null
     * removes the stored info and leaves that state alone.
     */
    public final void setCurrentUserInfo(Dictionary info)
    {
        currentUserInfo = info;
        if (info != null)
        {
            AppPrefs.putString("currentUserInfo", info.toJsonString());

            Dictionary options = (Dictionary) AppPrefs.parseStoredXml("leaderboardHideName");
            int state = 0;
            options.putObject("state", new CellSize(currentUserInfo.getBoolean("is_private") ? 1 : state));
            AppPrefs.putString("leaderboardHideName", options.toJsonString());
        }
        else {
            AppPrefs.remove("currentUserInfo");
        }
    }

    public final void fetchSummary(Callback2 callback)
    {
        if (currentUserId != null)
        {
            lastSummaryDate = new Date();
            requestCallback = callback;
            sendRequest("users/" + currentUserId + "/summary");
        }
    }

    public final void fetchGroupMemberships(ResultCallback callback)
    {
        if (currentUserId != null)
        {
            requestCallback = callback;
            sendRequest("users/" + currentUserId + "/user_group_memberships");
        }
        else if (callback != null) {
            callback.onResult("", DataUtils.buildError("Profile Error", "You must be signed in to manage groups."));
        }
    }

    public final void joinGroupFromUri(Uri uri, Callback2 callback)
    {
        String groupId = uri.getQueryParameter("user_group_id");
        String groupMembershipId = uri.getQueryParameter("user_group_membership_id");
        if (currentUserId != null)
        {
            if (groupId != null && groupMembershipId != null)
            {
                updateMembershipStatus(groupId, groupMembershipId, callback);
                return;
            }
            // Index 1 is the "Cannot Join Group" mapping, used when the link lacks either id.
            ErrorMapping err = (ErrorMapping) errorMappings.get(1);
            callback.onResult(null, DataUtils.buildError(err.title, err.message));
        }
        else {
            callback.onResult("", DataUtils.buildError("Cannot Join Group", "You must be signed in before you can join a group."));
        }
    }

    /**
     * Accepts an invitation by setting the membership status to ACTIVE; the endpoint starts with
     * "resorts", so no validation header is added.
     */
    public final void updateMembershipStatus(String groupId, String groupMembershipId, Callback2 callback)
    {
        responseCallback = callback;

        Dictionary membership = new Dictionary();
        membership.put("ACTIVE", "status");

        Dictionary params = new Dictionary();
        params.putObject("user_group_membership", membership);
        sendSignedRequest(params, Strings.NameBuilder.builder("resorts/", ResortApplication.dataStore.getContactsId(),
                "/user_groups/", groupId, "/user_group_memberships/").append(groupMembershipId).toString(), "PATCH");
    }

    /**
     * Leaving the membership given by groupMembershipId also clears local state tied to that
     * group: the tracker selection goes back to 0 and the leaderboard drops its group filter and
     * reloads. The DELETE is sent in every case.
     */
    public final void leaveGroup(Dictionary membership, String groupMembershipId)
    {
        if (membership.getString("id").equals(groupMembershipId))
        {
            int groupId = membership.getInt("group_id");
            if (groupId == LocationTracker.getInstance().savedIndex) {
                LocationTracker.getInstance().selectIndex(0);
            }
            if (groupId == userGroupId) {
                userGroupId = 0;
                fetchLeaderboard();
            }
        }
        sendSignedRequest(null, Strings.NameBuilder.builder("resorts/", ResortApplication.dataStore.getContactsId(),
                "/user_groups/", membership.getString("group_id"), "/user_group_memberships/").append(groupMembershipId).toString(), "DELETE");
    }

    /**
     * Linear scan that returns the first membership with that group_id, or null.
     */
    public final Dictionary findGroupById(int groupId)
    {
        for (Iterator it = groupMemberships.values.iterator(); it.hasNext();) {
            Dictionary src = (Dictionary) it.next();
            if (src.getInt("group_id") == groupId) return src;
        }
        return null;
    }


    /**
     * Walks every membership: sharing is turned off for each one in another group that is sharing.
     * Sharing is turned on for the chosen group's membership when it is not sharing yet. A chosen
     * membership that is already sharing gets no request. Passing null turns off every membership
     * that is sharing.
     */
    public final void setSharingGroup(Dictionary groupMembership)
    {
        for (Iterator it = groupMemberships.values.iterator(); it.hasNext();)
        {
            Dictionary item = (Dictionary) it.next();
            // Stop sharing with every other group, start sharing with the chosen one
            if (item == null && groupMembership != null || item != null && groupMembership == null || item != null && !item.getString("group_id").equals(groupMembership.getString("group_id"))
            )
            {
                if (item.getBoolean("is_sharing_location")) {
                    setLocationSharing(item.getString("group_id"), item.getString("id"), false);
                }
            }
            else if (!item.getBoolean("is_sharing_location"))
            {
                setLocationSharing(groupMembership.getString("group_id"), groupMembership.getString("id"), true);
                sharingMembership = groupMembership;
            }
        }
        currentGroupMembership = groupMembership;
    }

    public final void setLocationSharing(String groupId, String groupMembershipId, boolean isSharing)
    {
        Dictionary membership = new Dictionary();
        membership.put("ACTIVE", "status");
        // Status ACTIVE is sent with the flag, so each sharing change also keeps the membership
        // active.
        membership.put(isSharing, "is_sharing_location");
        Dictionary params = new Dictionary();
        params.putObject("user_group_membership", membership);
        sendSignedRequest(params, Strings.NameBuilder.builder("resorts/", ResortApplication.dataStore.getContactsId(),
                "/user_groups/", groupId, "/user_group_memberships/").append(groupMembershipId).toString(), "PATCH");
    }

    /**
     * Empties the queues and memberships, forgets the user, tells listeners, then resets the group
     * selection and filter. The stored token and its date are removed last.
     */
    public final void clearSession()
    {
        pendingRequests.clear();
        queuedCommands.clear();
        groupMemberships.clear();
        currentUserId = null;
        AppPrefs.remove("currentUserID");
        ResortApplication.broadcastIntent(leadUserUpdatedAction);
        setCurrentUserInfo(null);
        if (LocationTracker.getInstance().savedIndex > 0) {
            LocationTracker.getInstance().selectIndex(0);
        }
        if (userGroupId > 0)
        {
            userGroupId = 0;
            // currentUserId is already null here, so the reloaded leaderboard has no
            // user_external_id.
            fetchLeaderboard();
        }
        AppPrefs.remove("userToken");
        AppPrefs.remove("userTokenDate");
    }

    public final void setMapController(MapController viewController)
    {
        mapController = viewController;
        // Group locations are loaded only when both a map and a current group exist.
        if (currentGroupMembership != null && viewController != null)
        {
            sendRequest(Strings.NameBuilder.join("resorts/", ResortApplication.dataStore.getContactsId(), "/user_groups/", currentGroupMembership.getString("group_id"), "/locations"));
        }
    }

    /**
     * Resends the parked command through the same path that failed: sendMode true means
     * sendSignedRequest, false means sendRequest. It returns whether anything was resent. The
     * command stays parked until commandSucceeded clears it.
     */
    public final boolean retryPendingCommand()
    {
        if (pendingCommand != null)
        {
            String endPoint = pendingCommand.getString("endPoint");
            Dictionary params = (Dictionary) DataUtils.parseJson(pendingCommand.getString("body"));
            String method = pendingCommand.getString("method");
            boolean sendMode = pendingCommand.getBoolean("sendMode");
            if (sendMode) {
                sendSignedRequest(params, endPoint, method);
            }
            else {
                sendRequest(endPoint);
            }
            return true;
        }
        return false;
    }

    /**
     * A call to endPoint succeeded: a command parked for a token refresh and replayed to the same
     * endpoint is done, so the next expired token may park another.
     */
    public final void commandSucceeded(String endPoint)
    {
        if (pendingCommand != null && endPoint.equals(pendingCommand.getString("endPoint")))
        {
            pendingCommand = null;
            // The stored copy goes as well, so a later start does not replay the finished command.
            AppPrefs.remove("leadPendingCommand");
        }
    }

    /**
     * Turns a failed response into an Exception for the caller, or returns null when a token
     * refresh has taken over.
     */
    public static Exception buildException(LeaderboardManager manager, Dictionary payload, int code, String endPoint, String body, String method, int mode, boolean sendMode)
    {
        String msg = payload != null ? payload.getString("error") : null;

        if (code == 401)
        {
            // Only one command can be parked; while one waits, any further 401 fails at once with
            // a token error for the matching mode.
            if (manager.pendingCommand != null) return DataUtils.buildError("Invalid Token", mode == 2 ? "The User Token is invalid" : "The App Token is invalid");

            if (msg != null && (msg.contains("INVALID_TOKEN") || msg.contains("EXPIRED_TOKEN") || msg.contains("MISSING_TOKEN")))
            {
                // Keep the failed command so it can be retried after the token refresh
                Dictionary command = new Dictionary();
                command.put(endPoint, "endPoint");
                command.put(body, "body");
                command.put(method, "method");
                command.put(sendMode, "sendMode");
                manager.pendingCommand = command;
                AppPrefs.putString("leadPendingCommand", command.toJsonString());

                // Mode 2 forces a user-token refresh for the current user; mode 1 re-runs app
                // authentication.
                if (mode == 2) {
                    manager.refreshUserToken(manager.currentUserId, true, new handlers.ResultCallback(16));
                }
                else {
                    ResortApplication.authenticate(true, new ReauthCallback(manager, 9));
                }
                return null;
            }
        }

        // The first pattern found in the message wins. For example, "Name can't be blank" becomes
        // "Cannot Create Group" / "The name is invalid."
        Iterator iter = errorMappings.iterator();
        ErrorMapping template;
        while (iter.hasNext()) {
            template = (ErrorMapping) iter.next();
            if (msg != null && msg.contains(template.pattern)) {
                return DataUtils.buildError(template.title, template.message);
            }
        }
        // With no server message, a 500 becomes "Unknown Error [500]", and the endpoint is used as
        // the error's message text.
        msg = msg != null ? msg : String.format("Unknown Error [%d]", code);
        return DataUtils.buildError(msg, endPoint);
    }

}
