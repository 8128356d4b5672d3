package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welriria.activity.AppStart;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.apis.AcknowledgementsViewController;
import com.welriria.apis.SheetDialog;
import com.welriria.apis.WebViewController;
import com.welriria.app.R;

import app.lifts.AppPrefs;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.LocalServer;

/** The main activity's jobs: the sheets shown on resume, the options menu, and the emergency alert. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   /** The texts of the sheets on screen once the activity has resumed with the server's config. */
   private static String sheetOnResume(ActivityController<MasterViewController> controller) throws Exception {
      MasterViewController activity = controller.get();
      // the first resume of a first start only asks for the config
      if (!activity.updateShown) {
         controller.pause().resume();
         StartApp.settle(500);
      }
      StringBuilder texts = new StringBuilder();
      for (Fragment fragment : activity.fragmentManager.getFragments()) {
         if (fragment instanceof SheetDialog) {
            texts.append(AppStart.texts(((SheetDialog) fragment).getDialog().getWindow().getDecorView()));
         }
      }
      return texts.toString();
   }

   /** A tap on an item of the options menu. */
   private static void menu(MasterViewController activity, int item) throws Exception {
      activity.toolbar.getMenu().performIdentifierAction(item, 0);
      StartApp.settle(300);
   }

   @Test
   public void anEndedSeasonOrANewVersionShowsItsSheetOnResume() throws Exception {
      ActivityController<MasterViewController> controller = AppStart.start(false);
      // the build's end date has passed and the server knows no newer version
      String texts = sheetOnResume(controller);
      assertTrue(texts, texts.contains("Perisher Is Temporarily Unavailable"));
      assertTrue(texts, texts.contains("An update for the new season will soon be available."));

      String served = AppPrefs.getString("configurationDictionary_1");
      try {
         ResortApplication.loadConfiguration("{\"enableUpdate\":true,\"updateConfig\":{\"appVersionAndroid\":2,\"minOSVersionAndroid\":24}}");
         texts = sheetOnResume(AppStart.start(false));
         assertTrue(texts, texts.contains("Update Perisher to the Latest Version") && texts.contains("Update…"));

         // a newer version this device's Android cannot run
         ResortApplication.loadConfiguration("{\"requireOSUpdateIfNeeded\":true,\"updateConfig\":{\"appVersionAndroid\":2,\"minOSVersionAndroid\":99}}");
         texts = sheetOnResume(AppStart.start(false));
         assertTrue(texts, texts.contains("Perisher Needs To Be Updated") && texts.contains("Android version API 99 or higher"));
      } finally {
         ResortApplication.loadConfiguration(served);
      }
   }

   @Test
   public void optionsMenuItemsDoTheirJob() throws Exception {
      MasterViewController activity = AppStart.launch(false);
      menu(activity, R.id.menu_help);
      assertEquals("file:///android_asset/help/Help_summer.html", AppStart.top(activity).getArguments().getString("url"));
      // a page has its own menu: back to the home page
      activity.onSupportNavigateUp();
      StartApp.settle(300);
      menu(activity, R.id.menu_help_gps);
      assertEquals("file:///android_asset/help/GPS.html", AppStart.top(activity).getArguments().getString("url"));
      activity.onSupportNavigateUp();
      StartApp.settle(300);

      menu(activity, R.id.about_contact);
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals("mailto:", mail.getDataString());
      assertEquals("app@perisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
      assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("About Perisher V 1.0 ["));

      menu(activity, R.id.about_rate);
      Intent rate = shadowOf(activity).getNextStartedActivity();
      assertEquals("com.android.vending", rate.getPackage());
      assertEquals("https://play.google.com/store/apps/details?id=" + RuntimeEnvironment.getApplication().getPackageName(), rate.getDataString());

      // the acknowledgements list opens a library's licence
      menu(activity, R.id.about_acknowledgements);
      AcknowledgementsViewController acknowledgements = (AcknowledgementsViewController) AppStart.top(activity);
      assertEquals("OkHttp\ndd-plist\nZXing\n", AppStart.tableTexts(acknowledgements));
      android.view.View row = (android.view.View) AppStart.find(acknowledgements.getView(), "dd-plist").getParent();
      AppStart.tap(row.findViewById(R.id.rightImageView));
      WebViewController licence = (WebViewController) AppStart.top(activity);
      assertEquals("dd-plist", licence.getArguments().getString("pageTitle"));
   }

   @Test
   public void emergencyAlertShowsTheUsersPosition() throws Exception {
      LocationTracker.instance = null;
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
      MasterViewController activity = AppStart.launch(false);
      menu(activity, R.id.menu_emergency);
      AlertFragment alert = (AlertFragment) activity.fragmentManager.findFragmentByTag("EmergencyAlert");
      String texts = AppStart.texts(alert.alert.getWindow().getDecorView());
      assertTrue(texts, texts.contains("Ski Patrol") && texts.contains("Call"));

      alert.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(300);
      Location fix = new Location(LocationManager.GPS_PROVIDER);
      fix.setLatitude(-36.405812);
      fix.setLongitude(148.411234);
      fix.setTime(System.currentTimeMillis());
      LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
      shadowOf(locations).simulateLocation(fix);
      StartApp.settle(500);
      assertNotNull("location popup", activity.locationPopup);
      TextView latitude = activity.locationPopup.getContentView().findViewById(2131362309);
      assertEquals("-36.405812", latitude.getText().toString());
   }
}
