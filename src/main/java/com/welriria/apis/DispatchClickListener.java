/*
 * One click listener class serves several screens: the kind fixed at construction picks the action
 * and how target is cast. Kind 0 opens the date-range popup, kind 1 reports a failed access check,
 * kind 2 toggles a camera's live view, kind 3 forwards to a row's more button, kind 4 closes a
 * zoomed image, and any other kind hands the view to a map long-click. The target must be the
 * class its kind expects, or the cast throws ClassCastException.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import androidx.media3.exoplayer.ExoPlayer;

import app.lifts.ResortApplication;

import java.util.ArrayList;
import java.util.Random;

public final class DispatchClickListener implements View.OnClickListener
{
  public final Object target;
  public final int kind;

  public DispatchClickListener(Object target, int kind)
  {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(View v)
  {
    switch (this.kind)
    {
      case 0:
        LeaderboardFragment controller = (LeaderboardFragment) target;
        // The popup opens only when the first season tab is selected; other tabs make the click do
        // nothing.
        if (controller.seasonTabs.getSelectedTabPosition() == 0)
        {
          PopupWindow dateWindow =
            new PopupWindow(controller.customDateLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          dateWindow.setFocusable(true);
          dateWindow.setElevation(5);
          // The main frame's foreground is set before the popup shows, and the dismiss listener is
          // given the same controller.
          controller.pa.findViewById(R.id.mainFrame).
              setForeground(ResortApplication.instance.getDrawable(2131231314));
          dateWindow.setOnDismissListener(new DateRangeDismissListener(controller));
          dateWindow.showAtLocation((View) controller.pa.findViewById(R.id.screen), Gravity.CENTER, 0, 0);
        }
        break;

      case 1:
        DialogShowListener listener = (DialogShowListener)target;
        // A toast appears only when the check fails; "email" as the access mode picks the email
        // message, and any other mode picks the access-code one.
        if (!AccessDialogFragment.checkAccess((AccessDialogFragment) listener.owner))
        {
          String msg;
          if (((AccessDialogFragment) listener.owner).addressDictionary.getString("accessMode").equals("email"))
            msg = "The email address is invalid";
          else
            msg = "The access code is invalid";
          ResortApplication.showToast(Gravity.CENTER, msg);
        }
        break;

      case 2:
        CameraFragment fragment = (CameraFragment) target;
        // A player view takes precedence; the web view is toggled only when there is no player
        // view.
        if (fragment.playerView != null)
        {
          if (fragment.playerView.getVisibility() == View.VISIBLE)
          {
            ExoPlayer exoPlayer = fragment.player;
            // The player is paused only when its playback state is 3, play-when-ready is set and
            // the suppression reason is 0; otherwise the views are swapped without pausing.
            if (exoPlayer.getPlaybackState() == 3 && exoPlayer.getPlayWhenReady())
            {
              if (exoPlayer.getPlaybackSuppressionReason() == 0)
              {
                ExoPlayer player = fragment.player;
                player.pause();
              }
            }
            fragment.playerView.setVisibility(View.GONE);
            fragment.zoomView.setVisibility(View.VISIBLE);
          }
          else
          {
            fragment.zoomView.setVisibility(View.GONE);
            fragment.playerView.setVisibility(View.VISIBLE);

            // Replaces the player's media with the camera stream, then prepares and starts it.
            ExoPlayer exoPlayer = fragment.player;
            exoPlayer.setMediaItem(fragment.mediaSource);
            exoPlayer.prepare();
            exoPlayer.play();
          }
          // The title is refreshed after the toggle in either direction.
          fragment.updateTitle(fragment.camIndex);
        }
        else if (fragment.webView != null)
        {
          if (fragment.webView.getVisibility() == View.VISIBLE)
            fragment.webView.setVisibility(View.GONE);
          else
          {
            fragment.webView.setVisibility(View.VISIBLE);
            // The control URL is loaded again each time the web view is shown.
            fragment.webView.loadUrl(fragment.camItem.getString("controlURL"));
          }
          fragment.updateTitle(fragment.camIndex);
        }
        break;

      case 3:
        ContactViewHolder holder = (ContactViewHolder) target;
        // The click is forwarded only while the more button is visible, so a hidden button is
        // never triggered.
        if (holder.moreButton.getVisibility() == View.VISIBLE)
          holder.moreButton.performClick();
        break;

      case 4:
        ZoomImageFragment zoomFragment = (ZoomImageFragment) target;
        FragmentManager supportFragmentManager = zoomFragment.host.getSupportFragmentManager();
        // The zoom screen is popped first, then the host goes back to fullscreen.
        supportFragmentManager.popBackStack();
        zoomFragment.host.setFullscreen(true);
        break;

      // Every kind above 4 lands here, so the target must be a MapFragment2.
      default:
        ((MapFragment2) target).onLongClick(v);
        break;
    }
  }
}
