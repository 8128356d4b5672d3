package com.welriria.apis;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;

import app.lifts.ResortApplication;

import java.util.ArrayList;
import java.util.Random;

/**
 * One click listener shared by several screens. kind selects both the action and the class that
 * target must be cast to, and a mismatch throws ClassCastException.
 */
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
        // The custom date popup opens only while the first season tab is selected.
        if (controller.seasonTabs.getSelectedTabPosition() == 0)
        {
          PopupWindow dateWindow =
            new PopupWindow(controller.customDateLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          // A focusable popup receives input and is dismissed by touches outside it.
          dateWindow.setFocusable(true);
          dateWindow.setElevation(5);
          controller.host.findViewById(R.id.mainFrame).
              setForeground(ResortApplication.instance.getDrawable(2131231314));
          dateWindow.setOnDismissListener(new DateRangeDismissListener(controller));
          dateWindow.showAtLocation(controller.host.findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);
        }
        break;

      case 1:
        DialogShowListener listener = (DialogShowListener)target;
        if (!AccessDialogFragment.checkAccess((AccessDialogFragment) listener.owner))
        {
          String msg;
          // Any accessMode other than "email" is reported as an invalid access code.
          if (((AccessDialogFragment) listener.owner).addressDictionary.getString("accessMode").equals("email"))
            msg = "The email address is invalid";
          else
            msg = "The access code is invalid";
          ResortApplication.showToast(Gravity.CENTER, msg);
        }
        break;

      case 2:
        CameraFragment fragment = (CameraFragment) target;
        // A camera shows either a player or a web view. Each tap toggles that view's visibility,
        // and the title is refreshed afterwards in both cases.
        if (fragment.playerView != null)
        {
          if (fragment.playerView.getVisibility() == View.VISIBLE)
          {
            H0.E_2 exoPlayer = fragment.player;
            if (exoPlayer.I() == 3 && exoPlayer.H())
            {
              exoPlayer.c0();
              if (exoPlayer.u0.n == 0)
              {
                H0.E_2 player = fragment.player;
                player.c0();
                player.Z(1, false);
              }
            }
            // Hiding the player brings back the placeholder in its place.
            fragment.playerView.setVisibility(View.GONE);
            fragment.placeholderView.setVisibility(View.VISIBLE);
          }
          else
          {
            fragment.placeholderView.setVisibility(View.GONE);
            fragment.playerView.setVisibility(View.VISIBLE);

            // Replaces the player's media with the camera stream, then prepares and starts it.
            H0.E_2 exoPlayer = fragment.player;
            A0.D_2 mediaSource = fragment.mediaSource;

            I4.Y_2 mediaItems = I4.H_2.t(mediaSource);
            exoPlayer.c0();
            ArrayList sources = new ArrayList<>();
            for (int i = 0; i < mediaItems.d; i++)
            {
              sources.add(exoPlayer.r.c((A0.D_2) mediaItems.get(i)));
            }
            exoPlayer.c0();
            exoPlayer.G(exoPlayer.u0);
            exoPlayer.C();
            exoPlayer.I++;
            ArrayList holders = exoPlayer.p;
            if (!holders.isEmpty())
            {
              int size = holders.size();
              // Removes every existing holder, working from the end of the list.
              for (int i = size - 1; i >= 0; i--)
              {
                holders.remove(i);
              }
              R0.f0_2 oldOrder = exoPlayer.W;
              int[] shuffled = oldOrder.b;
              int[] remaining = new int[shuffled.length - size];
              int removed = 0;
              // Entries below size refer to removed holders and are dropped, and the rest shift
              // down by size. For example, size 2 turns [3,0,2,1] into [1,0].
              for (int i = 0; i < shuffled.length; i++)
              {
                int index = shuffled[i];
                if (index >= 0 && index < size)
                {
                  removed++;
                }
                else
                {
                  int position = i - removed;
                  if (index >= 0)
                  {
                    index -= size;
                  }
                  remaining[position] = index;
                }
              }
              exoPlayer.W = new R0.f0_2(remaining, new Random(oldOrder.a.nextLong()));
            }
            ArrayList newHolders = new ArrayList<>();
            for (int i = 0; i < sources.size(); i++)
            {
              H0.c0_2 holder = new H0.c0_2((R0.a_2) sources.get(i), exoPlayer.q_2);
              newHolders.add(holder);
              // New holders are inserted at the front in source order.
              holders.add(i, new H0.D_2(holder.b, holder.a));
            }
            exoPlayer.W = exoPlayer.W.a(newHolders.size());
            H0.j0_2 timeline = new H0.j0_2(holders, exoPlayer.W);
            boolean empty = timeline.p();
            int windowCount = timeline.d;
            if (!empty && -1 >= windowCount)
            {
              throw new A0.t_2();
            }
            int startIndex = timeline.a(exoPlayer.H);
            H0.e0 info = exoPlayer.N(exoPlayer.u0, timeline, exoPlayer.O(timeline, startIndex, -9223372036854775807L));
            int state = info.e;
            // A valid start index with a state other than 1 becomes 2 when it falls inside a
            // non-empty timeline, and 4 otherwise.
            if (startIndex != -1 && state != 1)
            {
              if (!timeline.p() && startIndex < windowCount)
              {
                state = 2;
              }
              else
              {
                state = 4;
              }
            }
            H0.e0 newInfo = H0.E_2.M(info, state);
            H0.K_2 internalPlayer = exoPlayer.l;
            long startPosition = D0.H_2.I(-9223372036854775807L);
            R0.f0_2 shuffleOrder = exoPlayer.W;
            internalPlayer.h.a(17, new H0.H_2(newHolders, shuffleOrder, startIndex, startPosition)).b();
            exoPlayer.a0(newInfo, 0, !exoPlayer.u0.b.a.equals(newInfo.b.a) && !exoPlayer.u0.a.p(), 4,
                exoPlayer.D(newInfo), -1, false);
            fragment.player.Q();
            H0.E_2 player = fragment.player;
            player.c0();
            player.Z(1, true);
          }
          fragment.updateTitle(fragment.camIndex);
        }
        else if (fragment.webView != null)
        {
          if (fragment.webView.getVisibility() == View.VISIBLE)
            fragment.webView.setVisibility(View.GONE);
          else
          {
            // The page reloads from controlURL every time the web view is shown.
            fragment.webView.setVisibility(View.VISIBLE);
            fragment.webView.loadUrl(fragment.camItem.getString("controlURL"));
          }
          fragment.updateTitle(fragment.camIndex);
        }
        break;

      case 3:
        ContactViewHolder holder = (ContactViewHolder) target;
        // Forwards the tap only while the more button is visible.
        if (holder.moreButton.getVisibility() == View.VISIBLE)
          holder.moreButton.performClick();
        break;

      case 4:
        ZoomImageFragment zoomFragment = (ZoomImageFragment) target;
        FragmentManager supportFragmentManager = zoomFragment.host.getSupportFragmentManager();
        supportFragmentManager.w(new androidx.fragment.app.d0_2(supportFragmentManager, null, -1, 0), false);
        // The host is notified only after the fragment manager call.
        zoomFragment.host.onBackStackPopped(true);
        break;

      // Every kind not listed above treats target as a MapFragment2.
      default:
        ((MapFragment2) target).onLongClick(v);
        break;
    }
  }
}
