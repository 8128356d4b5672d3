/*
 * Keeps the signed-in Firebase account and a locally stored profile dictionary behind one lazily
 * created shared instance. The constructor restores the profile from prefs under "firebaseID", or
 * creates and stores a new one, and only then registers for auth state changes, which are handed
 * to the main handler one second later. applyProfileChanges starts one pending update per call,
 * and its completion listeners call it again with the same change set. Any failure goes through
 * handleAuthError, which may ask the user to sign in again and then reports to the caller's
 * callback.
 */
package app.lifts;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.welriria.apis.AccountDialogFragment;

import app.home.DialogCancelListener;
import app.home.MainActivity;
import app.callbacks.Callback2;
import model.Dictionary;
import model.ImageData;
import views.PlaceViewHolder;

import java.util.HashMap;

public final class AccountManager implements FirebaseAuth.AuthStateListener {
    /**
     * Intent action names built on the resource package. profileUpdatedAction is broadcast after a
     * successful e-mail change.
     */
    public static final String authChangedAction = ResortApplication.resourcePackage + ".fireAuthChanged";
    public static final String profileUpdatedAction = ResortApplication.resourcePackage + ".profileUpdated";
    /**
     * Item lists for the manage dialog. Delete Account is offered only when showManageDialog is
     * told the e-mail is verified.
     */
    public static final String[] accountOptions = {"Account Settings", "Sign Out", "Delete Account"};
    public static final String[] accountOptionsWithoutDelete = {"Account Settings", "Sign Out"};
    /**
     * Filled on the first getInstance call and reused after that.
     */
    public static AccountManager instance = null;
    /**
     * Set to true by AccountUpdateListener once an e-mail update succeeds.
     */
    public boolean emailVerified;
    public final FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Local profile whose id is written under "firebaseID" each time it is changed.
     */
    public Dictionary profile;

    public AccountManager() {
        super();
        try {
            // A null result means nothing is stored yet, so a new dictionary is made and its id is
            // saved.
            this.profile = (Dictionary)AppPrefs.parseStoredXml("firebaseID");
            if(this.profile == null) {
                this.profile = new Dictionary();
                AppPrefs.putString("firebaseID", this.profile.getId());
            }

            // The listener is added only after the profile exists, so auth callbacks can use it.
            this.auth.addAuthStateListener(this);
            return;
        }
        catch(Exception e) {
            // Any exception shows an alert. If it is thrown before the listener is added, no auth
            // changes are received.
            ResortApplication.showErrorAlert(e);
            return;
        }
    }

    public static AccountManager getInstance() {
        if(AccountManager.instance == null) {
            AccountManager.instance = new AccountManager();
        }

        return AccountManager.instance;
    }

    /**
     * A null error does nothing. A recent-login error shows a sign-in dialog when an activity
     * exists, and the callback still gets the raw exception. Other errors whose toString starts
     * with "com.google" are wrapped as "Profile Error" with their message. Any other error is
     * passed through unchanged.
     */
    public final void handleAuthError(Exception error, Callback2 callback) {
        if(error != null) {
            if(error.getClass().equals(FirebaseAuthRecentLoginRequiredException.class)) {
                Activity activity = ResortApplication.currentActivity;
                // With no current activity no dialog is shown, but the callback below still runs.
                if(activity != null) {
                    View view = activity.getLayoutInflater().inflate(2131558507, null);
                    TextView emailField = (TextView)view.findViewById(2131362110);
                    TextView passwordField = (TextView)view.findViewById(2131362541);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ResortApplication.currentActivity, 2132017469);
                    builder.setView(view).setTitle("Authentication Needed");
                    // The Authenticate button gets the two fields and the caller's callback.
                    builder.setMessage("Please authenticate yourself then try the action again.").setPositiveButton("Authenticate", new PlaceViewHolder(this, emailField, passwordField, callback));
                    builder.setNegativeButton("Cancel", new DialogCancelListener(3));
                    AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogShowListener(this, emailField, passwordField));
                    ResortApplication.currentActivity.showAlert(dialog, "AuthAccountAlert", false, false);
                }
            }

            if(callback != null) {
                callback.onResult(null,
                        error.toString().startsWith("com.google")
                        && !error.getClass().equals(FirebaseAuthRecentLoginRequiredException.class)
                        ? DataUtils.createError("Profile Error", error.getMessage()) : error);
            }
        }
    }

    /**
     * With no signed-in user, the account dialog fragment opens instead of the manage menu.
     */
    public final void showManageDialog(MainActivity activity, boolean emailVerified) {
        if(this.getUserId() == null) {
            activity.showDialog(AccountDialogFragment.newInstance(false), "profileDialog");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017469);
        builder.setTitle("Manage Account").setIcon(2131231365);
        // This uses the parameter, not the emailVerified field.
        String[] options = emailVerified ? accountOptions : accountOptionsWithoutDelete;
        builder.setItems(options, new ProfileDialogClickListener(this, activity));
        activity.showAlert(builder.create(), "ManageProfileAlert", true, false);
    }

    /**
     * Checks keys in a fixed order: password, display_name, profile_image, email_address. It
     * starts only the first update found and returns. For example, a change set with display_name
     * and email_address updates the name first.
     */
    public final void applyProfileChanges(Dictionary user, Callback2 callback) {
        HashMap values = user.values;
        FirebaseAuth auth = this.auth;
        if(values.containsKey("password")) {
            String password = user.getString("password");
            auth.getCurrentUser().updatePassword(password).addOnCompleteListener(new AccountUpdateListener(this, password, user, callback, 1));
            return;
        }

        if(values.containsKey("display_name")) {
            String name = user.getString("display_name");
            UserProfileChangeRequest request = new UserProfileChangeRequest.Builder().setDisplayName(name).build();
            auth.getCurrentUser().updateProfile(request).addOnCompleteListener(new AccountUpdateListener(this, name, user, callback, 0));
            return;
        }

        if(values.containsKey("profile_image")) {
            // A profile image is not sent to Firebase Auth. It goes into the local profile and
            // then to LeaderboardManager.
            ImageData imageData = (ImageData)user.getValue("profile_image");
            Dictionary profile = this.profile;
            profile.putValue("profile_image", imageData);
            AppPrefs.putString("firebaseID", profile.getId());
            LeaderboardManager.getInstance().updateProfile(profile, new CallbackWrapper(this, user, callback, 1));
            return;
        }

        if(values.containsKey("email_address")) {
            String email = user.getString("email_address");
            auth.getCurrentUser().verifyBeforeUpdateEmail(email).addOnCompleteListener(new AccountUpdateListener(this, email, user, callback, 2));
            return;
        }

        // Reached only when the change set holds none of the four keys. The caller then gets
        // (null, null).
        if(callback != null) {
            callback.onResult(null, null);
        }
    }

    public final String getUserId() {
        FirebaseAuth auth = this.auth;
        // Null while signed out, which showManageDialog treats as no account.
        return auth.getCurrentUser() != null ? auth.getCurrentUser().getUid() : null;
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        // Waits 1000 ms and then runs CallbackTask kind 6 with the same FirebaseAuth.
        ResortApplication.mainHandler.postDelayed(new CallbackTask(this, firebaseAuth, 6), 1000L);
    }
}
