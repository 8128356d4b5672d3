package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.LocalServer;

/** The contacts page: bundled, then the server's directory; call, details, map and emergency. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactViewControllerTest {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @After
   public void endProcess() throws Exception {
      PageTaps.end();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   @Test
   public void showsTheServerDirectoryWhenItArrives() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Contacts");
      ContactViewController contacts = (ContactViewController) PageTaps.top(activity);
      String bundled = PageTaps.texts(contacts.getView());
      assertTrue(bundled, bundled.contains("Dining") && !bundled.contains("Services"));

      PageTaps.foreground();
      String rows = PageTaps.texts(contacts.getView());
      assertTrue(rows, rows.startsWith("Dining\nBullwheel Bar\n02 6459 4401\nMap\nEmail\nDetails\n"));
      assertTrue(rows, rows.contains("Services"));
   }

   @Test
   public void buttonsCallShowDetailsAndTheVillageMap() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Contacts");
      PageTaps.foreground();
      ContactViewController contacts = (ContactViewController) PageTaps.top(activity);

      PageTaps.tapText(contacts.getView(), "02 6459 4401");
      assertNotNull(activity.fragmentManager.findFragmentByTag("CallAlert"));
      String call = PageTaps.dialogTexts();
      assertTrue(call, call.contains("Bullwheel Bar") && call.contains("Call"));
      PageTaps.closeDialogs();

      PageTaps.tapText(contacts.getView(), "Email");
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SENDTO, email.getAction());
      assertEquals("bar@perisher.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

      PageTaps.tapText(contacts.getView(), "Details");
      ContactFragment details = (ContactFragment) PageTaps.top(activity);
      assertEquals("Details", activity.getSupportActionBar().getTitle());
      String rows = PageTaps.texts(details.getView());
      assertTrue(rows, rows.contains("Bullwheel Bar") && rows.contains("bar@perisher.example"));
      activity.onBackPressed();
      PageTaps.settle(500);

      PageTaps.tapText(contacts.getView(), "Map");
      VillageScrollViewController map = (VillageScrollViewController) PageTaps.top(activity);
      assertEquals("Bullwheel Bar", activity.getSupportActionBar().getTitle());
      assertEquals(1, map.calloutList.size());
   }

   @Test
   public void emergencyItemOffersToCallThePatrol() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Contacts");
      PageTaps.menu(activity, R.id.em);
      String alert = PageTaps.dialogTexts();
      assertTrue(alert, alert.contains("Ski Patrol\nPerisher Ski Patrol answers 24 hours.") && alert.contains("Call") && alert.contains("Send Location by SMS"));
   }
}
