/*
 * Exercises the lift tickets page through the running app. One helper launches the app and opens
 * the page by name; another taps the first row to get the create-ticket dialog by its fragment
 * tag. The tests type a code into the dialog's input and confirm, then read the page texts, the
 * warning alert, TicketManager's list and the savedTickets preference, so a ticket is checked both
 * on screen and in storage. The last test opens a ticket link as the launch intent instead of
 * going through the page.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.lifts.AppPrefs;
import app.lifts.TicketManager;

/**
 * Lift tickets, a job of theme 17: on the SUNSHINE build (mvn test -Dresort=SUNSHINE), the tickets
 * page as that resort's page list opens it, a ticket added from its code, its Direct-To-Lift code,
 * codes the backend does not know, and a ticket link on a first start.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketListControllerTest {
   private static TicketListController openTickets() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "TicketListController");
      // Waits a second after opening the page so its content is in place before the top fragment
      // is cast.
      StartApp.settle(1000);
      return (TicketListController) StartApp.top(activity);
   }

   private static CreateTicketDialog createDialog(TicketListController page) throws Exception {
      // Row 0 of section 0 is the create-ticket row; the dialog is found by its tag after a 500 ms
      // wait, and is null if the tap opened nothing.
      page.tappedAt(new IndexPath(0, 0));
      StartApp.settle(500);
      return (CreateTicketDialog) page.pa.fragmentManager.findFragmentByTag("createTicket");
   }

   @Test
   public void ticketFromItsCodeShowsItsLiftCode() throws Exception {
      TicketListController page = openTickets();
      MasterViewController activity = (MasterViewController) page.pa;
      assertTrue(StartApp.pageTexts(activity).contains("Create Ticket From Ticket Code"));

      CreateTicketDialog dialog = createDialog(page);
      Button create = ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
      dialog.nameInput.setText("PK7H2M9X4Q");
      // Ten characters, and then eleven with a hyphen, keep the button off; the third input, all
      // letters and digits, is the first that turns it on.
      assertFalse("eleven letters or digits", create.isEnabled());
      dialog.nameInput.setText("PK7H2M9X4Q-");
      assertFalse(create.isEnabled());
      dialog.nameInput.setText("PK7H2M9X4QA");
      assertTrue(create.isEnabled());
      create.performClick();
      StartApp.settle(1500);

      String texts = StartApp.pageTexts(activity);
      // The list shows the code in lower case, while the ticket dialog below shows it in upper
      // case.
      assertTrue(texts, texts.contains("1 Day Lift Pass\nAlex Skier [pk7h2m9x4qa]"));
      assertTrue(texts, texts.contains("Valid until "));
      assertTrue(texts, texts.contains("Tap to open your Direct-To-Lift code"));
      assertTrue("kept for the next start", AppPrefs.getString("savedTickets").contains("pk7h2m9x4qa"));

      // Section 1 holds the tickets; its first row opens the ticket dialog tagged showTicket.
      page.tappedAt(new IndexPath(1, 0));
      StartApp.settle(1000);
      TicketDialogFragment shown = (TicketDialogFragment) activity.fragmentManager.findFragmentByTag("showTicket");
      String codeTexts = StartApp.texts(shown.getDialog().getWindow().getDecorView());
      assertTrue(codeTexts, codeTexts.contains("PK7H2M9X4QA"));
      assertTrue(codeTexts, codeTexts.contains("8451 2276 1934"));
      // The QR image view is found by a numeric resource id; its drawable must be a BitmapDrawable
      // with a bitmap, or the cast fails.
      ImageView code = shown.getDialog().findViewById(2131362026);
      assertNotNull("the QR code is drawn", ((BitmapDrawable) code.getDrawable()).getBitmap());
      // FLAG_SECURE is set on the activity window while the code is shown and cleared after the
      // dialog's positive button, which the next assertion checks.
      assertTrue("no screenshots of the code", (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
      ((AlertDialog) shown.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(1000);
      assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
   }

   @Test
   public void unknownAndExpiredTickets() throws Exception {
      TicketListController page = openTickets();
      MasterViewController activity = (MasterViewController) page.pa;

      CreateTicketDialog dialog = createDialog(page);
      dialog.nameInput.setText("ZZZZZZZZZZZ");
      ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(1500);
      assertTrue(StartApp.alertTexts(activity, "WarnAlert").contains("No ticket has the code ZZZZZZZZZZZ"));
      // An unknown code adds no ticket.
      assertEquals(0, TicketManager.getInstance().tickets.size());
      // The alert is closed with its negative button before the next dialog opens.
      StartApp.press(activity, "WarnAlert", DialogInterface.BUTTON_NEGATIVE);

      dialog = createDialog(page);
      // This code is typed in lower case and is still accepted.
      dialog.nameInput.setText("mv3e5k0j7yd");
      ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle(1500);
      String texts = StartApp.pageTexts(activity);
      assertTrue(texts, texts.contains("Twilight Pass"));
      assertTrue(texts, texts.contains("Expired"));
      // An expired ticket has no link to its lift code.
      assertFalse(texts, texts.contains("Tap to open"));
      // swiped away, it is gone for good
      page.removeItemAt(new IndexPath(1, 0));
      StartApp.settle(500);
      // Both the in-memory list and the saved string are checked, so removal must update each.
      assertEquals(0, TicketManager.getInstance().tickets.size());
      assertFalse(AppPrefs.getString("savedTickets").contains("mv3e5k0j7yd"));
   }

   /** A ticket link opened before the app token has arrived: the ticket is shown all the same. */
   @Test
   public void ticketLinkOnAFirstStart() throws Exception {
      // The ticket code arrives in the ticketcode query parameter of the launch intent.
      MasterViewController activity = StartApp.start(new Intent(Intent.ACTION_VIEW, Uri.parse("com.welriria.app://mobileticket?ticketcode=PK7H2M9X4QA")), false).get();
      StartApp.settle(1500);
      // An empty string means no warning alert text was found.
      assertEquals("", StartApp.alertTexts(activity, "WarnAlert"));
      TicketDialogFragment shown = (TicketDialogFragment) activity.fragmentManager.findFragmentByTag("showTicket");
      // If the dialog is missing, the failure message shows the screen's texts.
      assertNotNull(StartApp.screenTexts(activity), shown);
      String codeTexts = StartApp.texts(shown.getDialog().getWindow().getDecorView());
      assertTrue(codeTexts, codeTexts.contains("PK7H2M9X4QA"));
      assertTrue(codeTexts, codeTexts.contains("8451 2276 1934"));
      assertTrue("kept for the next start", AppPrefs.getString("savedTickets").contains("pk7h2m9x4qa"));
   }
}
