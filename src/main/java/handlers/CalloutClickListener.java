package handlers;

import android.view.View;

import mapviews.CalloutView;

/**
 * Click listener of a map callout, by kind. Kind 7 is a followed user's callout: it has no action
 * of its own (the map screen handles the tap that performs this click).
 */
public final class CalloutClickListener implements View.OnClickListener
{
  public final CalloutView callout;
  public final int kind;

  public CalloutClickListener(CalloutView callout, int kind)
  {
    this.callout = callout;
    this.kind = kind;
  }

  @Override
  public void onClick(View view)
  {
    switch (kind)
    {
      case 7:
      default:
        return;
    }
  }
}
