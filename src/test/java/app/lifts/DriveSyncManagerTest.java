/*
 * A Robolectric end-to-end test of syncing tracking logs with the app data folder on Google Drive
 * through the Drive v3 REST endpoints. A log is first uploaded directly, so Drive holds a file the
 * phone lacks, while today's log is written locally. The user then accepts the Drive offer on the
 * tracks page and signs in, and the test polls until each file exists on both sides. Deleting one
 * log on the phone must then remove it from Drive and leave the other there.
 */
package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.apis.IndexPath;
import com.welriria.apis.TrackViewController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Tracking logs kept on Google Drive: the user opts in on My Tracks and signs in; logs go both ways; a deleted log leaves Drive too. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncManagerTest {
   private static final String TOKEN = "Bearer local-skier@example.com";

   /** The names of the files in the app's folder on the user's Drive. */
   private static String driveListing() throws Exception {
      // Lists only appDataFolder, the app-private space the sync writes to, and returns the raw
      // response body so callers can search it for file names.
      return Skier.call("GET", "www.googleapis.com/drive/v3/files?spaces=appDataFolder", TOKEN, null, null).getString("text");
   }

   @Test
   public void logsAreMirroredWithGoogleDriveAfterSigningIn() throws Exception {
      // a log another phone of the user stored on Drive two days ago
      File local = Skier.writeTodaysWalk();
      String today = local.getName();
      String earlier = Skier.logName(new Date(System.currentTimeMillis() - 2 * 86_400_000L));
      String plist = new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8);
      String boundary = "part";
      // A multipart/related body built by hand: a JSON metadata part that names the file and
      // places it in appDataFolder, then the log's content. Each part opens with --part, and the
      // whole body closes with --part--.
      String multipart = "--" + boundary + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n{\"name\":\"" + earlier + "\",\"parents\":[\"appDataFolder\"]}\r\n--"
            + boundary + "\r\nContent-Type: text/plain\r\n\r\n" + plist + "\r\n--" + boundary + "--\r\n";
      Skier.call("POST", "upload/drive/v3/files?uploadType=multipart", TOKEN, "multipart/related; boundary=" + boundary, multipart.getBytes(StandardCharsets.UTF_8));

      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "TrackViewController");
      assertTrue(StartApp.alertTexts(activity, "DriveAlert").contains("Google Drive Storage is Available"));
      StartApp.press(activity, "DriveAlert", AlertDialog.BUTTON_POSITIVE);
      assertTrue(StartApp.alertTexts(activity, "DriveSaveAlert").contains("To save your tracking data on Google Drive you must sign-in with your Google Account."));
      StartApp.press(activity, "DriveSaveAlert", AlertDialog.BUTTON_POSITIVE);
      // the Google sign-in screen answers with the device's account
      ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
      // The sign-in request must carry code 103; answering it with RESULT_OK and the same intent
      // completes sign-in.
      assertEquals(103, signIn.requestCode);
      shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);

      File downloaded = new File(activity.getFilesDir(), earlier);
      String listing = "";
      // Polls up to 40 times at 250 ms, about 10 s, until the earlier log has downloaded at full
      // length and the listing shows today's upload; the assertions after the loop show which side
      // failed.
      for (int i = 0; i < 40 && !(downloaded.length() == plist.length() && listing.contains(today)); i++) {
         StartApp.settle(250);
         listing = driveListing();
      }
      assertTrue(listing, listing.contains("\"name\":\"" + today + "\""));
      assertEquals(plist, new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
      // Signing in also stores the choice: pref_useCloud becomes 1, the cloud handler becomes a
      // DriveSyncManager, and the log list then holds both files.
      assertEquals("1", AppPrefs.prefs.getString("pref_useCloud", null));
      assertTrue(ResortApplication.cloudHandler instanceof DriveSyncManager);
      StartApp.settle(500);
      assertEquals(2, TrackLogManager.INSTANCE.getLogs().items.size());

      // deleting the earlier log on the phone deletes its copy on Drive
      TrackViewController page = (TrackViewController) StartApp.top(activity);
      // Row 1 of the track_logs section must be the earlier log for the later checks to hold; the
      // removal waits for confirmation in DeleteTracksAlert.
      page.removeItemAt(new IndexPath(TrackViewController.sectionForOf(page, "track_logs"), 1));
      StartApp.settle(300);
      StartApp.press(activity, "DeleteTracksAlert", AlertDialog.BUTTON_POSITIVE);
      assertFalse(downloaded.exists());
      // Up to 20 polls, about 5 s, for the delete to reach Drive.
      for (int i = 0; i < 20 && listing.contains(earlier); i++) {
         StartApp.settle(250);
         listing = driveListing();
      }
      assertFalse(listing, listing.contains(earlier));
      assertTrue(listing, listing.contains(today));
   }
}
