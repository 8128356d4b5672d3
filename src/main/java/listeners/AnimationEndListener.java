package listeners;

import android.view.View;
import android.view.animation.Animation;

import com.welriria.core.FadingPanel;

/**
 * Animation listener by kind. Kind 2 serves a FadingPanel's show and hide animations: the panel
 * becomes visible when showing starts and is removed from layout when hiding ends.
 */
public final class AnimationEndListener implements Animation.AnimationListener
{
  public final Object target;
  public final int kind;

  public AnimationEndListener(Object target, int kind)
  {
    this.target = target;
    this.kind = kind;
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
    if (kind == 2)
    {
      FadingPanel panel = (FadingPanel) target;
      if (animation == panel.showAnimation)
        panel.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    if (kind == 2)
    {
      FadingPanel panel = (FadingPanel) target;
      if (animation == panel.hideAnimation)
        panel.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }
}
