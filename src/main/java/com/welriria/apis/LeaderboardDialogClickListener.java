/*
 * Handles a dialog button press by running a small action chosen by the code given at
 * construction. Depending on the code it stores a preference, broadcasts an update, refreshes
 * tickets, closes the dialog or opens a push notification link. Many codes do nothing at all. Any
 * code not listed opens PushManager.pushLink in a web view dialog, so that link has to be set
 * before such a button can be tapped.
 */
package com.welriria.apis;

import android.content.DialogInterface;
import android.net.Uri;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;
import app.lifts.LocationTracker;
import app.lifts.PushManager;
import app.lifts.ResortApplication;
import app.lifts.TicketManager;

import java.util.Date;

public final class LeaderboardDialogClickListener implements DialogInterface.OnClickListener {
   // Selects which dialog button this listener handles.
   public final int actionCode;

   public LeaderboardDialogClickListener(int actionCode) {
      this.actionCode = actionCode;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Codes 0 to 3 break while the others return. Nothing runs after the switch, so both paths
      // end the call the same way.
      switch (this.actionCode) {
         case 0:
         case 1:
         case 2:
         case 3:
            break;
         case 4:
            // Consent is recorded before leadUserUpdatedAction is broadcast so receivers see the
            // new value; LeaderboardFragment shows its privacy alert only while this preference is
            // false and includes this action in its filter.
            AppPrefs.putBool("leaderConsentOK", true);
            ResortApplication.broadcastIntent(LeaderboardManager.leadUserUpdatedAction);
            break;
         case 5:
         case 6:
         case 7:
         case 8:
            return;
         case 9:
            TicketManager.getInstance().queryTickets();
            return;
         case 10:
         case 11:
            return;
         case 12:
            AppPrefs.putBool("stravaConsentShown", false);
            return;
         case 13:
            return;
         case 14:
            // Today's date, formatted by DataUtils, is saved under versionCheckDate.
            AppPrefs.putString("versionCheckDate", DataUtils.formatDate(new Date()));
            return;
         case 15:
         case 16:
         case 17:
         case 18:
            return;
         case 19:
            AppPrefs.putBool("declinedToRate", true);
            return;
         case 20:
            return;
         case 21:
            dialog.cancel();
            return;
         case 22:
            dialog.cancel();
            return;
         case 23:
            dialog.dismiss();
            return;
         case 24:
            AppPrefs.putBool("cloudFirstRun", true);
            // Besides marking cloudFirstRun, cloud use is set to 0.
            ResortApplication.setUseCloud(0);
            return;
         case 25:
         case 26:
         case 27:
            return;
         case 28: {
            int groupId = 0;
            try {
               // The sharedGroup query value of the push link selects the group. Any exception
               // while parsing, such as a missing link, a missing parameter or a non-numeric
               // value, is swallowed and leaves index 0.
               groupId = Integer.parseInt(Uri.parse(PushManager.pushLink).getQueryParameter("sharedGroup"));
            } catch (Exception e) {
            }
            LocationTracker.getInstance().selectIndex(groupId);
            return;
         }
         default: {
            // Every other code, including negative ones, shows the push link in a web view titled
            // with the resort name.
            WebViewController controller = WebViewController.newInstance(PushManager.pushLink, ResortApplication.resortName);
            ResortApplication.currentActivity.showDialog(controller, "dialog");
            return;
         }
      }
   }
}
