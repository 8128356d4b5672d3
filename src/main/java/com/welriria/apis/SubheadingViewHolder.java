/*
 * Binds a subheading row in the track view. Its text is the subgroup of the pending leaderboard
 * request at the row's index, and its colors come from the section's subheadings dictionary found
 * through TrackViewController.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.view.View;
import android.widget.TextView;

import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;
import model.Dictionary;

public final class SubheadingViewHolder extends BaseCellHolder {
   public final TrackViewController trackController;

   public SubheadingViewHolder(TrackViewController controller) {
      // The root of the inflated scroll_header layout is itself the TextView that bind casts and
      // fills.
      super(controller, controller.vInflater.inflate(R.layout.scroll_header, controller.recyclerView, false));
      this.trackController = controller;
   }

   @Override
   public final void bind(IndexPath record) {
      String subgroup = LeaderboardManager.getInstance().pendingRequests.dictionaryAt(record.row).stringForKey("subgroup");
      View itemView = this.itemView;
      ((TextView) itemView).setText(subgroup);
      Dictionary subheadings = TrackViewController.dictionaryForSectionOf(this.trackController, record.section).dictionaryForKey("subheadings");
      // Background and text colors are set only when the section defines subheadings; otherwise
      // the view keeps the colors it already had.
      if (subheadings != null) {
         itemView.setBackgroundColor(DataUtils.parseColor(subheadings.stringForKey("backgroundColor")));
         ((TextView) itemView).setTextColor(DataUtils.parseColor(subheadings.stringForKey("tintColor")));
      }
   }
}
