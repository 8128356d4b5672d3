/*
 * Wraps the app's default SharedPreferences, which the static initializer opens once from the
 * application context, so every method here reads and writes the same store. Getters supply
 * per-key defaults when a key is absent: four display toggles default to true, two int keys
 * default to 1 or 3, and refresh intervals fall back to feature-class values or fixed millisecond
 * constants. Each writer opens its own editor and applies it asynchronously. Structured values are
 * saved as XML text by putJson and read back through parseStoredXml, and clearStale cuts the store
 * down to a fixed allow-list.
 */
package app.lifts;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.ResortReport;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import model.JsonArray;
import model.JsonNode;

public abstract class AppPrefs {
    /**
     * Assigned only in the static block, which needs ResortApplication.appContext to be set before
     * this class is first used.
     */
    public static final SharedPreferences prefs;

    // Removes every stored preference except the listed keys, then resets cached files and defaults.
    public static void clearStale() {
        // Any key not in this list is deleted, including values written elsewhere such as
        // allowedTags and tagsCheckDate. A preference that must survive this cleanup has to be
        // added here.
        List<String> keptKeys = Arrays.asList("appAuthToken", "appAuthTokenDate", "userToken", "userTokenDate", "versionNumber", "prefsPatchLevel", "pref_season", "pref_units", "pref_suspend", "pref_analytics", "pref_stoplogs", "cloudFirstRun", "pref_useCloud", "configurationDictionary_1", "configurationValidDate_1", "lastReviewedDate", "declinedToRate", "providedEmail", "popupDictionary", "tileDictionary", "notificationStatus", "notificationCheckDate", "backGroundLocCheckDate", "firebaseID", "currentUserID", "currentUserInfo", "leaderConsentOK", "leaderChangeFlaggedDate", "leaderChangeFlaggedCount", "leaderboardHideName", "pagesDate", "stravaData", "stravaWinterType", "stravaSummerType", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.READ_CONTACTS", "localPushEnabled", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.POST_NOTIFICATIONS", "showTrackingNotifications");
        // The loop only reads the key set. Each removal goes through its own editor, not through
        // this collection.
        for (String str : prefs.getAll().keySet()) {
            if (!keptKeys.contains(str)) {
                prefs.edit().remove(str).apply();
            }
        }
        // The cached plist files are deleted along with the prefs. The custom leaderboard range
        // and the contacts filter are then written back with fresh values, because the pruning
        // above has just removed them.
        DataUtils.deleteFile("CamsList.plist");
        DataUtils.deleteFile("ContactsRoot.plist");
        DataUtils.deleteFile("Golf.plist");
        putDate("leadCustomStartDate", new Date());
        putDate("leadCustomEndDate", new Date());
        putString("showContactsTag", "All");
    }

    /**
     * Defaults to true only for showClosed, showGroomed, showClosedLifts and showContacts. Any
     * other missing key reads false.
     */
    public static boolean getBool(String str) {
        boolean z = true;
        if (!str.equals("showClosed") && !str.equals("showGroomed") && !str.equals("showClosedLifts") && !str.equals("showContacts")) {
            z = false;
        }
        return prefs.getBoolean(str, z);
    }

    /**
     * Reads a flag stored as numeric text. An absent key or "0" gives false, and "1" or "2" gives
     * true. Non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public static boolean getBoolFromString(String str) {
        return Integer.parseInt(prefs.getString(str, "0")) != 0;
    }

    /**
     * A missing key returns null rather than a default date. Values written by putDate are epoch
     * milliseconds stored as a long.
     */
    public static Date getDate(String str) {
        SharedPreferences sharedPreferences = prefs;
        if (!sharedPreferences.contains(str)) {
            return null;
        }
        try {
            return new Date(sharedPreferences.getLong(str, 0L));
        } catch (Exception unused) {
            // Older values were stored as seconds in an int.
            return new Date(sharedPreferences.getInt(str, 0) * 1000L);
        }
    }

    /**
     * Defaults for a missing key are 1 for seasonYear, 3 for leadSpanMode and 0 for anything else.
     */
    public static int getInt(String str) {
        boolean equals = str.equals("seasonYear");
        int i = 1;
        if (!equals) {
            if (str.equals("leadSpanMode")) {
                i = 3;
            } else {
                i = 0;
            }
        }
        return prefs.getInt(str, i);
    }

    /**
     * Uses the same numeric-text convention as getBoolFromString: an absent key gives 0 and
     * non-numeric text throws.
     */
    public static int getIntFromString(String str) {
        return Integer.parseInt(prefs.getString(str, "0"));
    }

    /**
     * Defaults in milliseconds by key: conditions, lifts and trails use their feature classes'
     * intervals; photos get 43200000 (12 hours); parking and cams get 600000 (10 minutes);
     * pref_refershActivities gets 0; events, deals and any unlisted key get 3600000 (1 hour).
     */
    public static long getRefreshInterval(String str) {
        long j;
        if (str.equals("pref_refreshConditions")) {
            j = ConditionsData.refreshInterval;
        } else if (str.equals("pref_refreshLifts")) {
            j = LiftStatus.refreshIntervalMs;
        } else if (!str.equals("pref_refreshEvents") && !str.equals("pref_refreshDeals")) {
            if (!str.equals("pref_refreshParking")) {
                if (str.equals("pref_refreshPhotos")) {
                    j = 43200000L;
                } else if (str.equals("pref_refreshTrails")) {
                    j = ResortReport.refreshInterval;
                } else if (!str.equals("pref_refreshCams")) {
                    if (str.equals("pref_refershActivities")) {
                        int ignored = BaseFeature.NONE;
                        j = 0L;
                    } else {
                        j = 3600000L;
                    }
                } else {
                    j = 600000L;
                }
            } else {
                j = 600000L;
            }
        } else {
            j = 3600000L;
        }
        return prefs.getLong(str, j);
    }

    // The stored text is an XML plist (putJson) or JSON (the notice tile); null when absent.
    public static JsonNode parseStoredXml(String str) {
        return DataUtils.parse(getString(str));
    }

    public static void putBool(String str, boolean z) {
        prefs.edit().putBoolean(str, z).apply();
    }

    /**
     * A null date stores the current time, so putDate(key, null) stamps the moment of the call, as
     * RequestCallback does for tagsCheckDate.
     */
    public static void putDate(String str, Date date) {
        long time;
        if (date != null) {
            time = date.getTime();
        } else {
            time = System.currentTimeMillis();
        }
        prefs.edit().putLong(str, time).apply();
    }

    /**
     * The value comes first and the key second, unlike the other setters.
     */
    public static void putInt(int i, String str) {
        prefs.edit().putInt(str, i).apply();
    }

    // A negative interval is replaced by the key's default, where one is known.
    public static void putRefreshInterval(long j, String str) {
        SharedPreferences sharedPreferences = prefs;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Only negative values are replaced; zero and positive values are stored as given. A
        // negative value under a key with no listed default is stored unchanged, unlike
        // getRefreshInterval's 1-hour fallback.
        if (j < 0) {
            if (str.equals("pref_refreshConditions")) {
                j = ConditionsData.refreshInterval;
            } else if (str.equals("pref_refreshLifts")) {
                j = LiftStatus.refreshIntervalMs;
            } else if (!str.equals("pref_refreshEvents") && !str.equals("pref_refreshDeals")) {
                if (!str.equals("pref_refreshParking")) {
                    if (str.equals("pref_refreshPhotos")) {
                        j = 43200000L;
                    } else if (str.equals("pref_refreshTrails")) {
                        j = ResortReport.refreshInterval;
                    } else if (!str.equals("pref_refreshCams")) {
                        if (str.equals("pref_refershActivities")) {
                            int ignored = BaseFeature.NONE;
                            j = 0L;
                        }
                    } else {
                        j = 600000L;
                    }
                } else {
                    j = 600000L;
                }
            } else {
                j = 3600000L;
            }
        }
        edit.putLong(str, j);
        edit.apply();
    }

    public static void putJson(String str, JsonNode jsonNode) {
        // The node is stored as XML text, which parseStoredXml turns back into a node.
        putString(str, jsonNode.toXml());
    }

    public static void putString(String str, String str2) {
        prefs.edit().putString(str, str2).apply();
    }

    public static void remove(String str) {
        prefs.edit().remove(str).apply();
    }

    public static String getString(String str) {
        return prefs.getString(str, null);
    }

    public static void seedIfMissing(String str, String str2) {
        // Runs only on first use. It loads the plist named by the second argument, takes the first
        // element of its root array and stores that as XML. An existing value is never
        // overwritten, and a root that is not a JsonArray makes the cast throw.
        if (!prefs.contains(str)) {
            putJson(str, ((JsonArray) DataUtils.loadPlist(null, str2)).objectAt(0));
        }
    }

    static {
        Context context = ResortApplication.appContext;
        // getDefaultSharedPreferences needs a usable Context, so appContext must already be
        // assigned when AppPrefs is first touched.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
