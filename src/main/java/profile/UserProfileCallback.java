/*
 * Compares the leaderboard profile just fetched with the account's own profile and sends only the
 * fields that differ, in a single updateProfile call. A failed fetch is only logged. If either
 * profile is missing, nothing is sent either.
 */
package profile;

import android.util.Log;

import app.callbacks.Callback2;
import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.LeaderboardManager;
import model.Dictionary;

import actions.ActionCallback;

/**
 * After the leaderboard profile of a newly signed-in account has been fetched (kind 21), the
 * display name and email the account holds are sent where the fetched profile differs.
 */
public final class UserProfileCallback implements Callback2 {
    public final LeaderboardManager leaderboard;
    public final AccountManager accountManager;
    public final int kind;

    public UserProfileCallback(LeaderboardManager leaderboard, AccountManager accountManager, int kind) {
        this.leaderboard = leaderboard;
        this.accountManager = accountManager;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result, Exception error) {
        if (error != null) {
            Log.e("RTLeaderManager", String.valueOf(error.getMessage()));
            return;
        }
        Dictionary currentUserInfo = leaderboard.currentUserInfo;
        Dictionary info = accountManager.profile;
        if (currentUserInfo != null && info != null) {
            Dictionary dictionary = new Dictionary();
            // String.valueOf turns a missing leaderboard name into the text "null", so an absent
            // name never matches a real one. The value queued is read from AppPrefs, not from
            // either compared profile.
            if (!String.valueOf(currentUserInfo.getString("display_name")).equals(info.getString("display_name"))) {
                dictionary.put(AppPrefs.getString("display_name"), "display_name");
            }
            if (!String.valueOf(currentUserInfo.getString("email_address")).equalsIgnoreCase(info.getString("email_address"))) {
                dictionary.put(AppPrefs.getString("email_address"), "email_address");
            }
            // An empty dictionary means both fields already agree, and no update request is made.
            if (dictionary.map.size() > 0) {
                leaderboard.updateProfile(dictionary, new ActionCallback(2));
            }
        }
    }
}
