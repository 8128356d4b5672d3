/*
 * Robolectric tests of the account flow: signing up, out and back in, editing the name and
 * picture, deleting the account, refused sign-ups, and re-authentication after a recent-login
 * error. Most tests launch the activity and sign up through Skier first. They then check the
 * AccountManager singleton, the LeaderboardManager's currentUserId and the user record fetched
 * back from the users endpoint. The two managers share the signed-in user, so every sign-in,
 * sign-out and delete is asserted on both to show they stay in step.
 */
package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.apis.AccountDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Accounts: sign up, sign out, sign in, account settings with a picture, delete, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
   @Test
   public void signUpSignOutAndSignInAgain() throws Exception {
      MasterViewController activity = StartApp.launch();
      Skier.signUp(activity, "Ada Alpine", "ada@example.com", "powder77");

      // Sign-up must leave a user id in AccountManager, close the account dialog and hand the same
      // id to the leaderboard; the server record must carry the entered name and address.
      String uid = AccountManager.getInstance().getUserId();
      assertNotNull(uid);
      assertNull("the dialog closes", Skier.accountDialog(activity));
      assertEquals(uid, LeaderboardManager.getInstance().currentUserId);
      JSONObject user = Skier.api("GET", "users/" + uid, Skier.appToken(), null).getJSONObject("user");
      assertEquals("Ada Alpine", user.getString("display_name"));
      assertEquals("ada@example.com", user.getString("email_address"));

      Skier.signOut(activity);
      assertNull(AccountManager.getInstance().getUserId());
      assertNull(LeaderboardManager.getInstance().currentUserId);
      // Sign-out clears the id in both managers and also drops profile_id from the cached profile,
      // so nothing of the old account is reused.
      assertFalse(AccountManager.getInstance().profile.values.containsKey("profile_id"));

      // the sign-in dialog opens on "Returning User" with the stored address and password
      AccountManager.getInstance().showManageDialog(activity, false);
      StartApp.settle(500);
      AccountDialogFragment dialog = Skier.accountDialog(activity);
      // displayMode 1 is the returning-user form; pressing its primary button with the prefilled
      // fields signs in again, and after settling the same uid comes back and the leaderboard
      // session holds a user token.
      assertEquals(1, dialog.displayMode);
      assertEquals("ada@example.com", dialog.emailField.getText().toString());
      dialog.primaryButton.performClick();
      StartApp.settle(2500);
      assertEquals(uid, AccountManager.getInstance().getUserId());
      assertEquals(uid, LeaderboardManager.getInstance().currentUserId);
      assertTrue("the leaderboard session has its user token", LeaderboardManager.getInstance().isSignedIn());
   }

   @Test
   public void accountSettingsChangeNameAndPicture() throws Exception {
      MasterViewController activity = StartApp.launch();
      Skier.signUp(activity, "Ben Bowl", "ben@example.com", "powder77");
      String uid = AccountManager.getInstance().getUserId();

      AccountManager.getInstance().showManageDialog(activity, true);
      StartApp.settle(500);
      // With showManageDialog(activity, true) the ManageProfileAlert list appears; choice 0 opens
      // the dialog in displayMode 2, the settings form prefilled with the current name.
      StartApp.choose(activity, "ManageProfileAlert", 0);
      AccountDialogFragment dialog = Skier.accountDialog(activity);
      assertEquals(2, dialog.displayMode);
      assertEquals("Ben Bowl", dialog.nameField.getText().toString());
      dialog.nameField.setText("Ben Cornice");
      // the picker's answer: an image file
      Bitmap picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
      picture.eraseColor(Color.BLUE);
      File file = new File(activity.getCacheDir(), "avatar.png");
      try (FileOutputStream out = new FileOutputStream(file)) {
         picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      // Calling onActivityResult directly with request code 1 and RESULT_OK plays the picker's
      // return; the dialog must then set imageChanged so that saving uploads the picture.
      dialog.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
      assertTrue(dialog.imageChanged);
      dialog.primaryButton.performClick();
      // After the save the dialog is gone, the server record has the new name and
      // has_profile_image, and the locally cached profile also shows the new name.
      StartApp.settle(3000);

      assertNull(Skier.accountDialog(activity));
      JSONObject user = Skier.api("GET", "users/" + uid, Skier.appToken(), null).getJSONObject("user");
      assertEquals("Ben Cornice", user.getString("display_name"));
      assertTrue(user.getBoolean("has_profile_image"));
      assertEquals("Ben Cornice", AccountManager.getInstance().profile.getString("display_name"));
   }

   @Test
   public void deleteAccountRemovesTheLeaderboardUser() throws Exception {
      MasterViewController activity = StartApp.launch();
      Skier.signUp(activity, "Cy Couloir", "cy@example.com", "powder77");
      String uid = AccountManager.getInstance().getUserId();

      AccountManager.getInstance().showManageDialog(activity, true);
      StartApp.settle(500);
      // Choice 2 of the manage list leads to ProfileActionAlert, which must name account deletion;
      // confirming it clears both managers, and the server answers 404 for the old uid.
      StartApp.choose(activity, "ManageProfileAlert", 2);
      assertTrue(StartApp.alertTexts(activity, "ProfileActionAlert").contains("Delete Account"));
      StartApp.press(activity, "ProfileActionAlert", DialogInterface.BUTTON_POSITIVE);

      assertNull(AccountManager.getInstance().getUserId());
      assertNull(LeaderboardManager.getInstance().currentUserId);
      assertEquals(404, Skier.api("GET", "users/" + uid, Skier.appToken(), null).getInt("httpStatus"));
   }

   @Test
   public void signUpRefusesTakenNamesAndMismatchedPasswords() throws Exception {
      // A user named Dee Drift exists before launch, so signing up as dee drift in lower case is
      // refused: the name comparison ignores case.
      Skier.otherSkier("taken-name-0001", "Dee Drift", "dee@example.com");
      MasterViewController activity = StartApp.launch();

      Skier.signUp(activity, "dee drift", "dee2@example.com", "powder77");
      assertNull("no account is made", AccountManager.getInstance().getUserId());
      assertTrue(StartApp.alertTexts(activity, "ErrorAlert").contains("Display Name In Use"));
      AccountDialogFragment dialog = Skier.accountDialog(activity);
      // A refusal must leave the primary button enabled so that the form can be sent again once
      // the error alert is dismissed.
      assertTrue("the user may try again", dialog.primaryButton.isEnabled());

      StartApp.press(activity, "ErrorAlert", DialogInterface.BUTTON_NEGATIVE);
      dialog.nameField.setText("Dee Second");
      // A confirmation that differs from the password by one character is refused with its own
      // alert, again without creating an account.
      dialog.confirmPasswordField.setText("powder78");
      dialog.primaryButton.performClick();
      StartApp.settle(1500);
      assertNull(AccountManager.getInstance().getUserId());
      assertTrue(StartApp.alertTexts(activity, "ErrorAlert").contains("Passwords Do Not Match"));
      assertTrue(dialog.primaryButton.isEnabled());
   }

   @Test
   public void recentLoginRequiredAsksToAuthenticateAgain() throws Exception {
      MasterViewController activity = StartApp.launch();
      Skier.signUp(activity, "Eve Edge", "eve@example.com", "powder77");
      List<Exception> results = new ArrayList<>();

      // A recent-login error calls the callback once right away and opens AuthAccountAlert;
      // results collects every error passed to the callback.
      AccountManager.getInstance().handleAuthError(new FirebaseAuthRecentLoginRequiredException(), (result, error) -> results.add(error));
      StartApp.settle(500);
      assertTrue(StartApp.alertTexts(activity, "AuthAccountAlert").contains("Authentication Needed"));
      assertEquals(1, results.size());
      android.widget.Button authenticate = StartApp.alert(activity, "AuthAccountAlert").getButton(DialogInterface.BUTTON_POSITIVE);
      android.widget.TextView email = StartApp.alert(activity, "AuthAccountAlert").findViewById(2131362110);
      android.widget.TextView password = StartApp.alert(activity, "AuthAccountAlert").findViewById(2131362541);
      // Authenticate stays disabled until both the email and password fields hold text.
      assertFalse(authenticate.isEnabled());
      email.setText("eve@example.com");
      assertFalse("both fields are needed", authenticate.isEnabled());
      password.setText("wrong-one");
      assertTrue(authenticate.isEnabled());
      // A wrong password makes the same callback run a second time.
      authenticate.performClick();
      StartApp.settle(500);
      // a wrong password comes back as an account error
      assertEquals(2, results.size());
      assertEquals("Profile Error", results.get(1).getMessage());
   }
}
