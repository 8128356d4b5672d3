/*
 * Robolectric tests of the home activity. They check which sheet dialogs appear after a resume
 * under each loaded server configuration, what each options-menu item opens or sends, and that the
 * emergency alert leads to a location popup. Each test starts the activity through StartApp,
 * drives it through the lifecycle or the menu, and reads texts, started intents or loaded URLs
 * back from the views. sheetOnResume and helpPage wrap the repeated steps. sheetOnResume uses the
 * updateShown flag to decide whether one more pause and resume is needed before any sheet exists.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.apis.AcknowledgementsViewController;
import com.welriria.apis.SheetDialog;
import com.welriria.apis.WebViewController;
import com.welriria.app.R;

import app.lifts.ResortApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main activity's jobs: the sheets shown on resume, the options menu, and the emergency alert. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   /** The texts of the sheets on screen once the activity has resumed with the server's config. */
   private static String sheetOnResume(ActivityController<MasterViewController> controller) throws Exception {
      MasterViewController activity = controller.get();
      // the first resume of a first start only asks for the config
      if (!activity.updateShown) {
         // While updateShown is false no sheet has been decided yet, so one more pause and resume
         // runs, followed by a 500 ms settle, before the fragments are read; without it the loop
         // below would find no sheet.
         controller.pause().resume();
         StartApp.settle(500);
      }
      StringBuilder texts = new StringBuilder();
      // Joins the window texts of every SheetDialog fragment and ignores all other fragments, so
      // the caller's contains checks pass whichever sheet carries a phrase; with no sheet the
      // result is an empty string.
      for (Fragment fragment : activity.fragmentManager.getFragments()) {
         if (fragment instanceof SheetDialog) {
            texts.append(StartApp.texts(((SheetDialog) fragment).getDialog().getWindow().getDecorView()));
         }
      }
      return texts.toString();
   }

   /** The page the menu item opened: the URL its web view loaded. */
   private static String helpPage(MasterViewController activity, int item) throws Exception {
      StartApp.menu(activity, item);
      WebView web = StartApp.top(activity).getView().findViewById(R.id.r_webView);
      // The Robolectric shadow records the last URL passed to loadUrl, so the page is identified
      // without rendering it.
      String url = shadowOf(web).getLastLoadedUrl();
      // a page has its own menu: back to the home page
      activity.onSupportNavigateUp();
      StartApp.settle(300);
      return url;
   }

   @Test
   public void anEndedSeasonOrANewVersionShowsItsSheetOnResume() throws Exception {
      ActivityController<MasterViewController> controller = StartApp.start(null, false);
      // the build's end date has passed and the server knows no newer version
      String texts = sheetOnResume(controller);
      assertTrue(texts, texts.contains("Perisher Is Temporarily Unavailable"));
      assertTrue(texts, texts.contains("An update for the new season will soon be available."));

      // Each loadConfiguration replaces the config before the restart, so the next sheetOnResume
      // sees it; here a newer app version whose minimum Android level of 24 the device meets must
      // yield the update sheet.
      ResortApplication.loadConfiguration("{\"enableUpdate\":true,\"updateConfig\":{\"appVersionAndroid\":2,\"minOSVersionAndroid\":24}}");
      texts = sheetOnResume(StartApp.restart());
      assertTrue(texts, texts.contains("Update Perisher to the Latest Version") && texts.contains("Update…"));

      // a newer version this device's Android cannot run
      ResortApplication.loadConfiguration("{\"requireOSUpdateIfNeeded\":true,\"updateConfig\":{\"appVersionAndroid\":2,\"minOSVersionAndroid\":99}}");
      // With minOSVersionAndroid 99 above the device's level and requireOSUpdateIfNeeded set, the
      // sheet instead asks for an Android update and quotes the required level.
      texts = sheetOnResume(StartApp.restart());
      assertTrue(texts, texts.contains("Perisher Needs To Be Updated") && texts.contains("Android version API 99 or higher"));
   }

   @Test
   public void optionsMenuItemsDoTheirJob() throws Exception {
      MasterViewController activity = StartApp.launch();
      // helpPage navigates up after each page, so the second item is again chosen from the home
      // page.
      assertEquals("file:///android_asset/help/Help_summer.html", helpPage(activity, R.id.menu_help));
      assertEquals("file:///android_asset/help/GPS.html", helpPage(activity, R.id.menu_help_gps));

      StartApp.menu(activity, R.id.about_contact);
      // The contact item starts a chooser, and the real mail intent is its EXTRA_INTENT: a mailto:
      // URI, the support address as first recipient, and a subject starting with the app name and
      // version followed by a bracket.
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals("mailto:", mail.getDataString());
      assertEquals("app@perisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
      assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("About Perisher V 1.0 ["));

      StartApp.menu(activity, R.id.about_rate);
      Intent rate = shadowOf(activity).getNextStartedActivity();
      // Rating targets the store app's package, with a details URL built from this app's own
      // package name.
      assertEquals("com.android.vending", rate.getPackage());
      assertEquals("https://play.google.com/store/apps/details?id=" + RuntimeEnvironment.getApplication().getPackageName(), rate.getDataString());

      // the acknowledgements list opens a library's licence
      StartApp.menu(activity, R.id.about_acknowledgements);
      AcknowledgementsViewController acknowledgements = (AcknowledgementsViewController) StartApp.top(activity);
      // One newline-ended title per row, in list order.
      assertEquals("OkHttp\ndd-plist\nZXing\n", StartApp.listTexts(acknowledgements));
      // The row is the title view's parent; tapping its right image must open a WebViewController
      // whose pageTitle argument names the chosen library.
      android.view.View row = (android.view.View) StartApp.find(acknowledgements.getView(), "dd-plist").getParent();
      StartApp.tap(row.findViewById(R.id.rightImageView));
      WebViewController licence = (WebViewController) StartApp.top(activity);
      assertEquals("dd-plist", licence.getArguments().getString("pageTitle"));
   }

   @Test
   public void emergencyAlertOffersThePatrolAndShowsTheUsersPosition() throws Exception {
      // Location is allowed before launch so that the emergency choice can start positioning.
      Skier.allowLocation();
      MasterViewController activity = StartApp.launch();
      StartApp.menu(activity, R.id.menu_emergency);
      String texts = StartApp.alertTexts(activity, "EmergencyAlert");
      assertTrue(texts, texts.contains("Ski Patrol\nPerisher Ski Patrol answers 24 hours.") && texts.contains("Call")
            && texts.contains("Send Location by SMS"));

      // Pressing the positive button and then delivering a fix must create locationPopup, whose
      // latitude view shows the value with all six decimals.
      StartApp.press(activity, "EmergencyAlert", DialogInterface.BUTTON_POSITIVE);
      Skier.at(-36.405812, 148.411234);
      assertNotNull("location popup", activity.locationPopup);
      TextView latitude = activity.locationPopup.getContentView().findViewById(2131362309);
      assertEquals("-36.405812", latitude.getText().toString());
   }
}
