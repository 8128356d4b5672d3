/*
 * Handles the save button of the account dialog: it encodes the avatar, reads and trims the form
 * fields, validates them and then acts according to the dialog's displayMode. Modes 0 and 2 must
 * pass a password match check, a two-character name minimum and a blocked-word check before
 * anything is sent. Mode 2 collects only the changed fields; mode 0 saves the image on the current
 * profile before checking the name, and mode 1 signs in with email and password. Results come back
 * through AuthResultCallback instances that share dialogHolder and differ by kind number.
 */
package com.welriria.apis;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import app.lifts.LoginListener;
import model.Dictionary;
import model.ImageData;

import java.io.ByteArrayOutputStream;
import java.util.GregorianCalendar;

public final class ProfileSaveClickListener implements View.OnClickListener{
    /**
     * The dialog is reached through this holder's owner field, and the same holder is passed to
     * every callback.
     */
    public final DialogShowListener dialogHolder;

    public ProfileSaveClickListener(DialogShowListener holder) {
        super();
        dialogHolder = holder;
    }

    @Override
    public final void onClick(View view) {
        AccountDialogFragment aDialog = (AccountDialogFragment)dialogHolder.owner;

        // encode the avatar as PNG
        ImageData imgData;
        // With no avatar bitmap the image data is an empty byte array, which is stored only when
        // the image was marked changed or the mode is 0.
        if (aDialog.avatarBitmap != null) {
            Bitmap srcImage = aDialog.avatarBitmap;
            GregorianCalendar calendar = DataUtils.calendar;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            srcImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imgBytes = baos.toByteArray();
            imgData = new ImageData(imgBytes);
        } else {
            byte[] imgBytes = new byte[]{};
            imgData = new ImageData(imgBytes);
        }

        aDialog.pendingEmail = aDialog.emailField.getText().toString();
        aDialog.pendingPassword = aDialog.passwordField.getText().toString();

        // trim any leading and trailing spaces from the name
        String name = aDialog.nameField.getText().toString();
        int end = name.length();
        int start;
        int first;
        // Works by code point so surrogate pairs are stepped over whole; e.g. the string "  Al "
        // gives start 2 and end 4, and the name becomes "Al".
        for (start = 0; start < end; start += Character.charCount(first)) {
            first = name.codePointAt(start);
            if (!Character.isWhitespace(first)) {
                break;
            }
        }

        int last;
        // The loop stops at start, so an all-whitespace name ends up as the empty string.
        for (; end > start; end -= Character.charCount(last)) {
            last = Character.codePointBefore(name, end);
            if (!Character.isWhitespace(last)) {
                break;
            }
        }

        String pendingName = name.substring(start, end);
        aDialog.pendingDisplayName = pendingName;

        Dictionary currUser = AccountManager.getInstance().profile;

        int i;
        String profileSaveErrorTag = "Profile Error";
        // Checks run in order: password match, then a trimmed name of at least two characters,
        // then blocked words; the first failure focuses its field and stops the save.
        if (((i = aDialog.displayMode) == 0) || (i == 2)) {
            String password = aDialog.pendingPassword;
            if (!password.equals(aDialog.confirmPasswordField.getText().toString())) {
                aDialog.confirmPasswordField.requestFocus();
                ResortApplication.showWarnAlert(profileSaveErrorTag, "Mismatched passwords");
                return;
            }

            if (aDialog.pendingDisplayName.length() < 2) {
                aDialog.nameField.requestFocus();
                ResortApplication.showWarnAlert(profileSaveErrorTag, "Display Name must be at least two characters");
                return;
            }

            LeaderboardManager.getInstance();
            String profileSaveWarnTag = "Display Name Unavailable";
            // reject names that contain a blocked word
            String lowerName = aDialog.pendingDisplayName.toLowerCase();
            // Matching is by substring, so a blocked word anywhere in the name rejects it; only
            // the name is lowercased, not the entries.
            for (String blocked : LeaderboardManager.bannedWords) {
                if (lowerName.contains(blocked)) {
                    ResortApplication.showWarnAlert(profileSaveWarnTag, "Please choose another name.");
                    aDialog.nameField.requestFocus();
                    return;
                }
            }
        }

        // Both buttons are disabled before any request, so a second tap cannot start another save.
        DataUtils.setViewEnabled(aDialog.primaryButton, false);
        DataUtils.setViewEnabled(aDialog.secondaryButton, false);

        switch (aDialog.displayMode) {
            case 2:
                aDialog.userProfile = new Dictionary();
                String email = currUser.getString("email_address");
                String emailString = "email_address";

                // An email that differs from the stored one only by letter case is written into
                // the current profile and saved to preferences, while any other new email is
                // queued in userProfile.
                if (!aDialog.pendingEmail.isEmpty() && !aDialog.pendingEmail.equals(email)) {
                    if (aDialog.pendingEmail.equalsIgnoreCase(currUser.getString(emailString))) {
                        currUser.putString(aDialog.pendingEmail, emailString);
                        SharedPreferences prefs = AppPrefs.prefs;
                        AppPrefs.putString("firebaseID", currUser.serialize());
                    } else {
                        aDialog.userProfile.putString(aDialog.pendingEmail, emailString);
                    }
                }

                // Only non-empty values that differ from the current profile are queued, so
                // leaving a field blank keeps its stored value.
                if (!aDialog.pendingPassword.isEmpty() && !aDialog.pendingPassword.equals(currUser.getString("password"))) {
                    aDialog.userProfile.putString(aDialog.pendingPassword, "password");
                }

                if (!aDialog.pendingDisplayName.isEmpty() && !aDialog.pendingDisplayName.equals(currUser.getString("display_name"))) {
                    aDialog.userProfile.putString(aDialog.pendingDisplayName, "display_name");
                }

                if (aDialog.imageChanged) {
                    aDialog.userProfile.put("profile_image", imgData);
                }

                // A name change is checked first, with AuthResultCallback kind 0. Other changes are
                // applied directly, and with no changes at all the dialog just closes.
                if (aDialog.userProfile.map.size() > 0) {
                    if (aDialog.userProfile.map.containsKey("display_name") ) {   // changing display name
                        LeaderboardManager.getInstance().checkDisplayName(aDialog.pendingDisplayName, new AuthResultCallback(dialogHolder, 0));
                        return;
                    }
                    // no name change
                    AccountManager.getInstance().applyProfileChanges(aDialog.userProfile, new AuthResultCallback(dialogHolder, 1));
                    return;
                }
                aDialog.dismiss();
                return;

            case 0:
                // The image is set on the current profile before the name check, which continues
                // in callback kind 2.
                currUser.put("profile_image", imgData);
                LeaderboardManager.getInstance().checkDisplayName(aDialog.pendingDisplayName, new AuthResultCallback(dialogHolder, 2));
                return;

            case 1:
                AccountManager accountManager = AccountManager.getInstance();
                String loginEmail = aDialog.pendingEmail;
                String loginPassword = aDialog.pendingPassword;
                AuthResultCallback callback = new AuthResultCallback(dialogHolder, 3);
                // The login result is handed to LoginListener along with the credentials and
                // callback kind 3.
                accountManager.auth.signInWithEmailAndPassword(loginEmail, loginPassword)
                        .addOnCompleteListener(new LoginListener(accountManager, loginEmail, loginPassword, callback));
                return;
        }
    }

}
