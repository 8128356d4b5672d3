/*
 * Handles the buttons of the track-log delete dialog: kind 0 cancels the pending delete for the
 * stored row, and any other kind deletes either the active log or every log.
 */
package com.welriria.apis;

import android.content.DialogInterface;

import app.lifts.TrackLogManager;
import model.Dictionary;

public final class TrackDialogClickListener implements DialogInterface.OnClickListener
{
  public final int kind;
  public final TrackViewController controller;
  public final IndexPath item;

  public TrackDialogClickListener(TrackViewController controller, IndexPath forItem, int clickKind)
  {
    this.kind = clickKind;
    this.controller = controller;
    this.item = forItem;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    switch (kind)
    {
      case 0:
        controller.cancelDelete(item);
        break;

      default:
        // In modern mode, or for any row other than 0, only the active log is deleted.
        if (TrackViewController.getModernMode(controller) || item.row != 0)
          TrackLogManager.INSTANCE.deleteLog(TrackViewController.getActiveDictionary(controller), true);
        else
        {
          // Row 0 outside modern mode removes every log, last to first.
          TrackLogManager logManager = TrackLogManager.INSTANCE;
          // Deleting from the end keeps the indices still to be visited valid, and the flag passed
          // is true only for the final deletion at index 0.
          int idx = logManager.getLogs().items.size();

          while (idx > 0)
          {
            --idx;
            logManager.deleteLog((Dictionary)logManager.getLogs().get(idx), idx == 0);
          }
        }
        break;
    }
  }
}
