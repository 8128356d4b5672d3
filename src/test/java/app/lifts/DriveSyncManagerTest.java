package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.apis.IndexPath;
import com.welriria.apis.TrackViewController;
import com.welriria.app.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.LocalServer;

/** Tracking logs kept on Google Drive: the user opts in on My Tracks and signs in; logs go both ways; a deleted log leaves Drive too. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncManagerTest {
   private static LocalServer server;
   private static final String TOKEN = "Bearer local-skier@example.com";

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   private static String drive(String method, String path, String type, byte[] body) throws Exception {
      HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
      http.setRequestMethod(method);
      http.setRequestProperty("Authorization", TOKEN);
      if (body != null) {
         http.setDoOutput(true);
         http.setRequestProperty("Content-Type", type);
         try (OutputStream out = http.getOutputStream()) {
            out.write(body);
         }
      }
      try (InputStream in = http.getInputStream()) {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }

   @Test
   public void logsAreMirroredWithGoogleDriveAfterSigningIn() throws Exception {
      long now = System.currentTimeMillis();
      double[][] walk = new double[30][];
      for (int i = 0; i < 30; i++) {
         walk[i] = new double[]{TrackingRun.pointTime(now - 3_600_000 + i * 6000L), -36.4075 + i * 0.0004, 148.4150 - i * 0.0001, 2020 - i * 10};
      }
      String today = TrackingRun.logName(new Date());
      File local = TrackingRun.writeTrack(today, walk);
      // a log another phone of the user stored on Drive two days ago
      String earlier = TrackingRun.logName(new Date(now - 2 * 86_400_000L));
      String plist = new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8);
      local.delete();
      String boundary = "part";
      String multipart = "--" + boundary + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n{\"name\":\"" + earlier + "\",\"parents\":[\"appDataFolder\"]}\r\n--"
            + boundary + "\r\nContent-Type: text/plain\r\n\r\n" + plist + "\r\n--" + boundary + "--\r\n";
      drive("POST", "/upload/drive/v3/files?uploadType=multipart", "multipart/related; boundary=" + boundary, multipart.getBytes(StandardCharsets.UTF_8));
      TrackingRun.writeTrack(today, walk);

      MasterViewController activity = TrackingRun.start();
      StartApp.openPage(activity, "TrackViewController");
      assertTrue(TrackingRun.texts(activity).contains("Google Drive Storage is Available"));
      TrackingRun.press(activity, "DriveAlert", AlertDialog.BUTTON_POSITIVE);
      assertTrue(TrackingRun.texts(activity).contains("To save your tracking data on Google Drive you must sign-in with your Google Account."));
      TrackingRun.press(activity, "DriveSaveAlert", AlertDialog.BUTTON_POSITIVE);
      // the Google sign-in screen answers with the device's account
      ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(103, signIn.requestCode);
      shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);

      File downloaded = new File(activity.getFilesDir(), earlier);
      String listing = "";
      for (int i = 0; i < 40 && !(downloaded.isFile() && listing.contains(today)); i++) {
         StartApp.settle(250);
         listing = drive("GET", "/www.googleapis.com/drive/v3/files?spaces=appDataFolder", null, null);
      }
      assertTrue(listing, listing.contains("\"name\":\"" + today + "\""));
      assertEquals(plist, new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
      assertEquals("1", AppPrefs.prefs.getString("pref_useCloud", null));
      assertTrue(ResortApplication.cloudHandler instanceof DriveSyncManager);
      StartApp.settle(500);
      assertEquals(2, TrackLogManager.INSTANCE.getLogs().items.size());

      // deleting the earlier log on the phone deletes its copy on Drive
      TrackViewController page = (TrackViewController) activity.fragmentManager.findFragmentById(R.id.screen);
      page.removeItemAt(new IndexPath(TrackViewController.sectionForOf(page, "track_logs"), 1));
      StartApp.settle(300);
      TrackingRun.press(activity, "DeleteTracksAlert", AlertDialog.BUTTON_POSITIVE);
      assertFalse(downloaded.exists());
      for (int i = 0; i < 20 && listing.contains(earlier); i++) {
         StartApp.settle(250);
         listing = drive("GET", "/www.googleapis.com/drive/v3/files?spaces=appDataFolder", null, null);
      }
      assertFalse(listing, listing.contains(earlier));
      assertTrue(listing, listing.contains(today));
   }
}
