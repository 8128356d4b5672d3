/*
 * Tests the access gate dialog that a resort's addressCollectionDictionary puts in front of the
 * app, driven through Robolectric. Two helpers return a started activity with the gate up.
 * secondStart relies on the e-mail gate of the bundled configuration, and keyGated puts a key-mode
 * gate into the live resort data. Each test finds the dialog by its fragment tag, types into its
 * one input field and clicks the dialog's buttons, then calls StartApp.settle before checking
 * anything. Results are read from the dialog itself, from AppPrefs flags, and, for the e-mail
 * case, from the local server's list of addresses.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.lifts.AppPrefs;
import app.lifts.ResortApplication;
import model.Dictionary;

/**
 * The access gate of a resort whose configuration asks for it (addressCollectionDictionary): an
 * e-mail address sent to the resort, or an access key.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessDialogFragmentTest {
   /** The app started with a key gate configured, then brought back to the front: the gate shows. */
   private static ActivityController<MasterViewController> keyGated() throws Exception {
      // The gate dictionary is added only after the app is up, so it can take effect only through
      // the lifecycle round trip further down.
      ActivityController<MasterViewController> controller = StartApp.start(null, false);
      Dictionary gate = new Dictionary();
      // Dictionary.setValue takes the value first and the key second: this stores "key" under
      // accessMode, and the next lines store the expected key, the prompt and a logo name.
      gate.setValue("key", "accessMode");
      gate.setValue("PEAK2026", "accessKey");
      gate.setValue("Enter your access key.", "message");
      gate.setValue("logo_icon", "logoImage");
      ResortApplication.dataStore.resortData.setObject(gate, "addressCollectionDictionary");
      // A full pause, stop, start and resume cycle brings the activity back to the front, which is
      // what makes the new gate show.
      controller.pause().stop().start().resume();
      StartApp.settle(1000);
      return controller;
   }

   /** A second start of the same version: the e-mail gate of the bundled Resort.plist shows. */
   private static ActivityController<MasterViewController> secondStart() throws Exception {
      // The first launch is needed only so that the restart counts as a second start of the same
      // version.
      StartApp.launch();
      return StartApp.restart();
   }

   private static AccessDialogFragment gate(MasterViewController activity) {
      // Returns null once the gate has been dismissed, so the tests use a null result as proof
      // that the dialog closed.
      return (AccessDialogFragment) activity.fragmentManager.findFragmentByTag("dialog");
   }

   @Test
   public void emailGateSendsTheAddress() throws Exception {
      MasterViewController activity = secondStart().get();
      AccessDialogFragment gate = gate(activity);
      assertTrue(StartApp.texts(gate.getDialog().getWindow().getDecorView()).contains("Enter your e-mail address to hear about"));

      // An input that is not a valid address must keep the dialog open and leave providedEmail
      // false.
      gate.emailInput.setText("not an address");
      ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(500);
      assertTrue("the gate stays", gate.getDialog().isShowing());
      assertFalse(AppPrefs.getBool("providedEmail"));

      // The surrounding spaces are there to show that the address is trimmed: the server receives
      // it without them.
      gate.emailInput.setText(" skier@example.com ");
      ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(1500);
      assertNull(gate(activity));
      assertTrue(AppPrefs.getBool("providedEmail"));
      // Reads the server's e-mail list back through Skier.call, and its text must hold the trimmed
      // address as a JSON object.
      assertTrue(Skier.call("GET", "www.perisher.example/emailList", null, null, null).getString("text")
            .contains("{\"address\":\"skier@example.com\"}"));

      // not asked again
      assertNull(gate(StartApp.restart().get()));
   }

   @Test
   public void skippedEmailGateWaitsADay() throws Exception {
      MasterViewController activity = secondStart().get();
      ((AlertDialog) gate(activity).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      StartApp.settle(500);
      assertNull(gate(activity));
      assertFalse(AppPrefs.getBool("providedEmail"));
      // Skipping records emailCheckDate but not providedEmail, and that date alone keeps the gate
      // away on a restart the same day.
      assertNotNull(AppPrefs.getDate("emailCheckDate"));

      assertNull("not again on the same day", gate(StartApp.restart().get()));
   }

   @Test
   public void keyGateOpensOnlyWithTheKey() throws Exception {
      MasterViewController activity = keyGated().get();
      AccessDialogFragment gate = gate(activity);
      // In key mode the negative button is hidden, so the gate cannot be skipped.
      assertEquals("no skipping", View.GONE, ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

      // A key that is wrong by one character must be refused, and the dialog stays up.
      gate.emailInput.setText("PEAK2025");
      ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(500);
      assertTrue(gate.getDialog().isShowing());

      gate.emailInput.setText("PEAK2026");
      ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(500);
      assertNull(gate(activity));
      // The right key sets the same providedEmail flag that a sent address does.
      assertTrue(AppPrefs.getBool("providedEmail"));
   }
}
