package mapviews;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welriria.core.MapView;

/**
 * Label pinned to a map point and drawn in the map frame's overlay. Overlay views are not laid out
 * by a parent, so the callout measures itself whenever its title changes: width and height are its
 * size, and (anchorX, anchorY) is the point of the callout that sits on the map point (bottom
 * centre).
 */
public class CalloutView extends FrameLayout
{
  /** Typeface style given to callout titles. */
  public static int titleStyle;
  /** Layout mode of the callouts being built (1 for followed users). */
  public static int layoutMode;
  /** Counts the callouts built since the owner last reset it. */
  public static int calloutIndex;

  public int index;
  public int state;
  public Handler handler;
  public MapView mapView;
  /** Map-pixel rect whose left/top is the pinned point. */
  public RectF bounds;
  public TextView titleView;
  public View contentView;
  public int anchorX;
  public int anchorY;
  public int width;
  public int height;

  public CalloutView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    index = calloutIndex++;
  }

  public void setTitle(String title)
  {
    titleView.setText(title);
    measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    width = getMeasuredWidth();
    height = getMeasuredHeight();
    anchorX = width / 2;
    anchorY = height;
  }

  public void setTitleColor(int color)
  {
    titleView.setTextColor(color);
  }
}
