/*
 * Linear layout that shows and hides itself with two loaded animations, both sharing one end
 * listener built around this panel.
 */
package com.welriria.core;

import com.welriria.app.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import listeners.AnimationEndListener;

public class FadingPanel extends LinearLayout
{
  public Animation hideAnimation = null;
  public Animation showAnimation = null;

  public FadingPanel(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    Animation.AnimationListener l = new AnimationEndListener(this, 2);
    hideAnimation = AnimationUtils.loadAnimation(context, R.anim.info_hide);
    hideAnimation.setAnimationListener(l);

    showAnimation = AnimationUtils.loadAnimation(context, R.anim.info_show);
    showAnimation.setAnimationListener(l);
  }

  public void setVisible(boolean visible)
  {
    if (visible)
    {
      // Showing animates only from GONE, so repeated calls while the panel is visible don't
      // restart the animation. Hiding animates on every call.
      if (getVisibility() == View.GONE)
        startAnimation(showAnimation);
      return;
    }
    startAnimation(hideAnimation);
  }
}
