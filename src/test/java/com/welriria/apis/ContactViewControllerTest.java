/*
 * Tests the contacts page of a launched app with native graphics. The page's text must show the
 * server's directory. One contact's buttons are then tried in turn: a call alert, an e-mail
 * chooser and a details page. The emergency menu item of the page follows, and last the contact's
 * spot on the village map. Alerts are found through their fragment tags with StartApp.alert.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The contacts page: bundled, then the server's directory; call, details, map and emergency. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactViewControllerTest {
   @Test
   public void theServerDirectoryArrivesAndItsButtonsCallMailAndShowDetailsAndMap() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "Contacts");
      ContactViewController contacts = (ContactViewController) StartApp.top(activity);
      StartApp.foreground();
      String rows = StartApp.texts(contacts.getView());
      // The first section and its first contact lead the text, in this order: name, phone, then
      // the Map, Email and Details buttons.
      assertTrue(rows, rows.startsWith("Dining\nBullwheel Bar\n02 6459 4401\nMap\nEmail\nDetails\n"));
      assertTrue(rows, rows.contains("Services"));

      // a contact's buttons: call, e-mail, details and its place on the village map
      StartApp.tapText(contacts.getView(), "02 6459 4401");
      // Tapping the phone number asks first, in a CallAlert that names the contact.
      String call = StartApp.alertTexts(activity, "CallAlert");
      assertTrue(call, call.contains("Bullwheel Bar") && call.contains("Call"));
      StartApp.alert(activity, "CallAlert").dismiss();

      StartApp.tapText(contacts.getView(), "Email");
      // The e-mail button starts a chooser. The real ACTION_SENDTO intent travels inside it as
      // EXTRA_INTENT, with the address in EXTRA_EMAIL.
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SENDTO, email.getAction());
      assertEquals("bar@perisher.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

      StartApp.tapText(contacts.getView(), "Details");
      ContactFragment details = (ContactFragment) StartApp.top(activity);
      // The details page sets the action bar title to "Details" and shows the name and the e-mail
      // address.
      assertEquals("Details", activity.getSupportActionBar().getTitle());
      String detailRows = StartApp.texts(details.getView());
      assertTrue(detailRows, detailRows.contains("Bullwheel Bar") && detailRows.contains("bar@perisher.example"));
      // Going back returns to the list, so the emergency item below belongs to the contacts page.
      activity.onBackPressed();
      StartApp.settle(500);

      // the page's emergency item calls the patrol up
      StartApp.menu(activity, R.id.em);
      assertNotNull(StartApp.alert(activity, "EmergencyAlert"));
      StartApp.alert(activity, "EmergencyAlert").dismiss();

      StartApp.tapText(contacts.getView(), "Map");
      // The map opens with the contact's name as its title and exactly one callout, the one for
      // this contact.
      VillageScrollViewController map = (VillageScrollViewController) StartApp.top(activity);
      assertEquals("Bullwheel Bar", activity.getSupportActionBar().getTitle());
      assertEquals(1, map.calloutList.size());
   }
}
