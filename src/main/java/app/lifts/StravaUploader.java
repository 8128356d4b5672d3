package app.lifts;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import com.welriria.app.R;

import app.work.MultiTypeHolder;
import app.work.ProxyHolder;
import geo.PointBuffer;
import model.CellSize;
import model.DateFormats;
import model.Dictionary;
import model.ImageData;
import model.JsonArray;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts a day's tracks to Strava. The first post opens Strava's authorization page; its redirect
 * (<packageName>://peakstudio.example?state=&code=) comes back through MainActivity, which
 * exchanges the code (sendRequest) if the state is the one stored as stravaAuthState. Token
 * replies are kept in stravaData, expired tokens are refreshed, and an upload is followed by status
 * checks until Strava has processed it (CallbackTask 8 and 9).
 */
public final class StravaUploader {
    public static final String ERROR_ACTION = ResortApplication.resourcePackage + ".stravaError";
    public static final String AUTHORIZED_ACTION = ResortApplication.resourcePackage + ".stravaAuthorized";
    public static final String apiUrl = "https://www.strava.com/api/v3/uploads";
    public static StravaUploader instance = null;

    public final String clientId;
    public final String clientSecret;
    /** Token reply: access_token, refresh_token, expires_at (s). */
    public Dictionary stravaData;
    /** Log waiting for authorization or a fresh token. */
    public Dictionary pendingActivity;
    /** Reply of the last upload: id, status, error. */
    public Dictionary lastPost;

    public StravaUploader() {
        clientId = ResortApplication.appContext.getString(R.string.strava_client_id);
        clientSecret = ResortApplication.appContext.getString(R.string.strava_client_secret);
        stravaData = (Dictionary) AppPrefs.parseStoredXml("stravaData");
        if (stravaData == null)
            stravaData = new Dictionary();
        lastPost = (Dictionary) AppPrefs.parseStoredXml("stravaLastPost");
        if (lastPost == null)
            lastPost = new Dictionary();
    }

    public static StravaUploader getInstance() {
        if (instance == null)
            instance = new StravaUploader();
        return instance;
    }

    /** Reports the error on the main thread (ERROR_ACTION, extra "noteTag"). */
    public static void postError(StravaUploader uploader, Exception e) {
        ResortApplication.mainHandler.post(() -> {
            ResortApplication.showSpinner(null);
            ResortApplication.broadcastIntent(ERROR_ACTION, -1, e);
        });
    }

    /** POSTs to a Strava URL (token exchange and refresh carry their parameters in the query). */
    public final void sendRequest(String body, String url) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(body, MediaType.get("application/x-www-form-urlencoded")))
                .build();
        ResponseCache.enqueue(request, new MultiTypeHolder(url, this, 0));
    }

    /** Posts the log: at once with a valid token, after a refresh or after authorizing otherwise. */
    public final void postActivity(Dictionary log) {
        String refreshToken = stravaData.getString("refresh_token");
        if (stravaData.getString("access_token") == null || refreshToken == null) {
            pendingActivity = log;
            authorize();
        } else if (stravaData.getLong("expires_at") * 1000L < System.currentTimeMillis() + 60000L) {
            pendingActivity = log;
            sendRequest("", "https://www.strava.com/oauth/token?client_id=" + clientId + "&client_secret=" + clientSecret
                    + "&grant_type=refresh_token&refresh_token=" + refreshToken);
        } else {
            uploadActivity(log);
        }
    }

    /** Opens Strava's authorization page; its redirect brings the code back to MainActivity. */
    public final void authorize() {
        String state = UUID.randomUUID().toString();
        AppPrefs.putString("stravaAuthState", state);
        Uri authorize = Uri.parse("https://www.strava.com/oauth/mobile/authorize").buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", ResortApplication.packageName + "://peakstudio.example")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("approval_prompt", "auto")
                .appendQueryParameter("scope", "activity:write")
                .appendQueryParameter("state", state)
                .build();
        ResortApplication.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, authorize));
    }

    /** Uploads the log's enabled runs as a GPX file, with the activity type chosen in settings. */
    public final void uploadActivity(Dictionary log) {
        Dictionary type = (Dictionary) AppPrefs.parseStoredXml(ResortApplication.dataStore.summerSeason ? "stravaSummerType" : "stravaWinterType");
        String activityType = type.getDictionary("types").getString(Integer.toString(type.getInt("state")));
        String name = ResortApplication.dataStore.getResortName() + " " + TrackLogManager.logDateLabel(log);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", log.getString("name").replace(".plist", ".gpx"),
                        RequestBody.create(buildGpx(log), MediaType.get("application/gpx+xml")))
                .addFormDataPart("data_type", "gpx")
                .addFormDataPart("activity_type", activityType)
                .addFormDataPart("name", name)
                .addFormDataPart("external_id", log.getString("name"))
                .build();
        Request request = new Request.Builder().url(apiUrl)
                .header("Authorization", "Bearer " + stravaData.getString("access_token"))
                .post(body)
                .build();
        ResortApplication.showSpinner("Posting to Strava…");
        ResponseCache.enqueue(request, new MultiTypeHolder(apiUrl, this, 0));
    }

    /** Asks for the state of the last upload (PushRetryTask 9). */
    public final void checkUploadStatus() {
        String url = apiUrl + "/" + lastPost.getString("id");
        Request request = new Request.Builder().url(url)
                .header("Authorization", "Bearer " + stravaData.getString("access_token"))
                .build();
        ResponseCache.enqueue(request, new ProxyHolder(url, this));
    }

    /** GPX text of the log's enabled runs, one track each (assets gpx_prefix.txt, gpx_trackpoint.txt). */
    public static String buildGpx(Dictionary log) {
        StringBuilder gpx = new StringBuilder(DataUtils.readAsset("gpx_prefix.txt"));
        String template = DataUtils.readAsset("gpx_trackpoint.txt");
        ArrayList points = ((JsonArray) log.get("logPoints")).items;
        PointBuffer point = new PointBuffer();
        int number = 0;
        for (Object item : ((JsonArray) log.get("logRuns")).items) {
            Dictionary run = (Dictionary) item;
            if (!run.getBoolean("trackEnabled"))
                continue;
            Dictionary lift = (Dictionary) run.get("tracklift");
            gpx.append(String.format(Locale.US, "<trk><name>%s</name><number>%d</number><trkseg>\n",
                    lift != null ? escapeXml(lift.getString("name")) : "Run", number++));
            int end = (int) ((CellSize) run.get("trackEndPoint")).value;
            for (int i = (int) ((CellSize) run.get("trackStartPoint")).value; i <= end; i++) {
                point.load((ImageData) points.get(i));
                gpx.append(String.format(Locale.US, template, point.coordinate.y, point.coordinate.x, point.altitude,
                        IsoDates.formatIsoDate(DateFormats.fromTimestamp(point.time))));
            }
            gpx.append("</trkseg></trk>\n");
        }
        return gpx.append("</gpx>").toString();
    }

    /** Text with the XML-reserved characters replaced by entities (null stays null). */
    public static String escapeXml(String s) {
        if (s == null)
            return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
