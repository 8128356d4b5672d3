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
import com.welriria.activity.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.lifts.AppPrefs;
import app.lifts.ResortApplication;
import model.Dictionary;
import server.LocalServer;

/**
 * The access gate of a resort whose configuration asks for it (addressCollectionDictionary): an
 * e-mail address sent to the resort, or an access key.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessDialogFragmentTest {
   /** What the resort's address collection (its configured url) received. */
   private final List<String> received = new CopyOnWriteArrayList<>();

   /** The app started with this gate configured, then brought back to the front: the gate shows. */
   private ActivityController<MasterViewController> gated(String mode) throws Exception {
      StartApp.server().route("www.perisher.example/emailList", call -> {
         received.add(call.body);
         return new LocalServer.Reply(201, "application/json", "{}");
      });
      ActivityController<MasterViewController> controller = StartApp.start(null, false);
      Dictionary gate = new Dictionary();
      gate.setValue(mode, "accessMode");
      gate.setValue("https://www.perisher.example/emailList", "url");
      gate.setValue("PEAK2026", "accessKey");
      gate.setValue("Enter your e-mail address to use the app.", "message");
      gate.setValue("name@example.com", "placeholder");
      gate.setValue("logo_icon", "logoImage");
      ResortApplication.dataStore.resortData.setObject(gate, "addressCollectionDictionary");
      controller.pause().stop().start().resume();
      StartApp.settle(1000);
      return controller;
   }

   private static AccessDialogFragment gate(MasterViewController activity) {
      return (AccessDialogFragment) activity.fragmentManager.findFragmentByTag("dialog");
   }

   @Test
   public void emailGateSendsTheAddress() throws Exception {
      ActivityController<MasterViewController> controller = gated("email");
      MasterViewController activity = controller.get();
      AccessDialogFragment gate = gate(activity);
      assertTrue(StartApp.texts(gate.getDialog().getWindow().getDecorView()).contains("Enter your e-mail address to use the app."));

      gate.emailInput.setText("not an address");
      ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(500);
      assertTrue("the gate stays", gate.getDialog().isShowing());
      assertFalse(AppPrefs.getBool("providedEmail"));

      gate.emailInput.setText(" skier@example.com ");
      ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(1500);
      assertNull(gate(activity));
      assertTrue(AppPrefs.getBool("providedEmail"));
      assertEquals("{\"address\":\"skier@example.com\"}", received.get(received.size() - 1));

      // not asked again
      controller.pause().stop().start().resume();
      StartApp.settle(500);
      assertNull(gate(activity));
   }

   @Test
   public void skippedEmailGateWaitsADay() throws Exception {
      ActivityController<MasterViewController> controller = gated("email");
      MasterViewController activity = controller.get();
      ((AlertDialog) gate(activity).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      StartApp.settle(500);
      assertNull(gate(activity));
      assertFalse(AppPrefs.getBool("providedEmail"));
      assertNotNull(AppPrefs.getDate("emailCheckDate"));

      controller.pause().stop().start().resume();
      StartApp.settle(500);
      assertNull("not again on the same day", gate(activity));
   }

   @Test
   public void keyGateOpensOnlyWithTheKey() throws Exception {
      MasterViewController activity = gated("key").get();
      AccessDialogFragment gate = gate(activity);
      assertEquals("no skipping", View.GONE, ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

      gate.emailInput.setText("PEAK2025");
      ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(500);
      assertTrue(gate.getDialog().isShowing());

      gate.emailInput.setText("PEAK2026");
      ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(500);
      assertNull(gate(activity));
      assertTrue(AppPrefs.getBool("providedEmail"));
   }
}
