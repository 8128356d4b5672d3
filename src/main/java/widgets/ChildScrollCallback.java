package widgets;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welriria.app.R;

/**
 * Tells a SwipeRefreshLayout whether its content can still scroll up, by kind. Kind 24 (tables)
 * asks the table's list, which lies inside the refresh layout's child; a pull starts a refresh
 * only once the list is scrolled to its top.
 */
public final class ChildScrollCallback implements SwipeRefreshLayout.OnChildScrollUpCallback
{
  public final int kind;

  public ChildScrollCallback(int kind)
  {
    this.kind = kind;
  }

  @Override
  public boolean canChildScrollUp(SwipeRefreshLayout parent, View child)
  {
    View list = parent.findViewById(R.id.tableView);
    View target = list != null ? list : child;
    return target != null && target.canScrollVertically(-1);
  }
}
