/*
 * Binds one table row's icon, title and detail text for one of several row kinds fixed at
 * construction: a lift from the lift-status groups, a fixed ticket-code prompt, a ticket, or a
 * season tracking summary. Because the kind is fixed per holder, one holder type serves several
 * tables, and bind dispatches on it for each record. Lift and ticket rows also decide whether the
 * row responds to taps, based on the data being bound.
 */
package com.welriria.apis;

import android.widget.ImageView;
import android.widget.TextView;

import app.lifts.DataUtils;
import app.lifts.LiftStatus;
import app.lifts.ResortApplication;
import app.lifts.TicketManager;
import app.lifts.TrackLogManager;
import app.lifts.TrackSummary;
import model.Dictionary;
import model.JsonArray;
import tickets.Ticket;

public final class DetailRowBinder extends EditTextRowHolder {
   /**
    * 0 is a lift row, 1 the ticket-code prompt and 2 a ticket row; any other value falls through
    * to the season summary row.
    */
   public final int kind;

   public DetailRowBinder(TableFragment controller, int kind) {
      super(controller);
      this.kind = kind;
   }

   @Override
   public final void bind(IndexPath record) {
      switch (this.kind) {
         case 0: {
            // The record's section picks a group in LiftStatus.liftGroups, and its row picks an
            // entry in that group's lifts array.
            Dictionary lift = (Dictionary) ((JsonArray) ((Dictionary) LiftStatus.getInstance().liftGroups.objectAt(record.section)).objectForKey("lifts")).objectAt(record.row);
            int liftImage = lift.intForKey("liftImage");
            // status is used directly as an index into LiftStatus.iconColors and liftStatusNames,
            // so it must stay within both arrays.
            int status = lift.intForKey("status");
            ImageView iconView = this.iconView;
            // A liftImage of zero or less means there is no icon. The bitmap is cleared so that a
            // reused holder does not keep showing an earlier lift's icon.
            if (liftImage > 0) {
               iconView.setImageDrawable(ResortApplication.instance.getDrawable(liftImage));
               iconView.setColorFilter(LiftStatus.iconColors[status]);
               iconView.setPadding(10, 10, 20, 10);
            } else {
               iconView.setImageBitmap(null);
            }

            String name = DataUtils.formatName(lift.stringForKey("name"));
            this.titleView.setText(name);
            StringBuilder detail = new StringBuilder();
            // The detail line starts with the difficulty when the lift has one, otherwise with the
            // status name.
            if (lift.objectForKey("difficulty") != null) {
               detail.append(lift.stringForKey("difficulty"));
            } else {
               detail.append(LiftStatus.liftStatusNames[status]);
            }

            // liftHours wins when present; otherwise the times key is read. Open lifts (status 1)
            // get the hours appended bare, status 0 or 5 get them in parentheses, and every other
            // status gets none.
            String hours = lift.stringForKey(lift.objectForKey("liftHours") == null ? "times" : "liftHours");
            if (hours != null && !hours.isEmpty()) {
               if (status == 1) {
                  detail.append(" ".concat(hours));
               } else if (status == 0 || status == 5) {
                  detail.append(" (Hours " + hours + ")");
               }
            }

            // For example, difficulty Easy, status 1, hours 9-4 and a wait of 5 min build "Easy
            // 9-4.  5 min wait".
            if (status == 1) {
               String waitTime = lift.stringForKey("waitTime");
               if (waitTime != null) {
                  detail.append(".  " + waitTime + " wait");
               }
            }

            if (lift.objectForKey("liftMessage") != null) {
               String message = lift.stringForKey("liftMessage");
               // A message that is present but empty adds nothing, so no dangling ". " separator
               // is appended.
               if (!message.isEmpty()) {
                  detail.append(". ".concat(message));
               }
            }

            // Rows are tappable only when there is a location or a link to open.
            this.setItemEnabled(lift.objectForKey("coordinates") != null || lift.objectForKey("url") != null);
            this.editField.setText(detail);
            return;
         }
         case 1:
            // The edit field is emptied so a reused holder keeps no earlier detail text.
            this.titleView.setText("Create Ticket From Ticket Code");
            this.editField.setText("");
            return;
         case 2: {
            Ticket ticket;
            // Ticket rows come from section 1, with the row indexing into TicketManager's ticket
            // list.
            if (record.section == 1) {
               ticket = (Ticket) TicketManager.getInstance().tickets.get(record.row);
            } else {
               ticket = null;
            }

            String holderName = ticket.holderName;
            String ticketCode = ticket.ticketCode;
            TextView titleView = this.titleView;
            // The title is the display name over the holder name and code, or over only the
            // bracketed code when there is no holder name.
            if (holderName != null) {
               titleView.setText(ticket.displayName() + "\n" + ticket.holderName + " [" + ticketCode + "]");
            } else {
               titleView.setText(ticket.displayName() + "\n[" + ticketCode + "]");
            }

            // Only a status of exactly ACTIVE makes the row tappable and adds the hint about
            // opening the lift code.
            boolean active = ticket.status.equals("ACTIVE");
            TextView editField = this.editField;
            if (active) {
               editField.setText(ticket.statusDescription() + "\nTap to open your Direct-To-Lift code");
               this.setItemEnabled(true);
            } else {
               editField.setText(ticket.statusDescription());
               this.setItemEnabled(false);
            }
            return;
         }
         default: {
            TrackSummary stats = TrackLogManager.INSTANCE.logStats;
            // pointCount chooses singular or plural wording, so 1 gives "(1 day total)" and 2
            // gives "(2 days total)".
            String title = String.format(stats.pointCount == 1 ? "%s (%d day total)" : "%s (%d days total)", TrackLogManager.currentSeasonName(),
                  Integer.valueOf(stats.pointCount));
            TextView titleView = this.titleView;
            titleView.setText(title);
            titleView.setTextColor(-16776961);
            // In the summer season only distance and treks are shown; otherwise vertical is added
            // and the count is labelled lifts/runs. minSpeed is divided by 1000 before
            // formatDistance, and flagsA supplies the count.
            boolean distanceOnly = ResortApplication.dataStore.summerSeason;
            TextView editField = this.editField;
            if (distanceOnly) {
               editField.setText(String.format("Distance: %s, Treks: %d", DataUtils.formatDistance(stats.minSpeed / 1000.0F, true),
                     Integer.valueOf(stats.flagsA)));
            } else {
               editField.setText(String.format("Vertical: %s, Distance: %s, Lifts/Runs: %d", DataUtils.formatVertical(stats.minAccuracy, true),
                     DataUtils.formatDistance(stats.minSpeed / 1000.0F, true), Integer.valueOf(stats.flagsA)));
            }
            return;
         }
      }
   }
}
