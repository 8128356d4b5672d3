package swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welriria.apis.ControllerResultListener;
import com.welriria.apis.IndexPath;
import com.welriria.apis.SectionedListAdapter;
import com.welriria.apis.TableFragment;

/**
 * Swipe-to-delete for a table: rows the table lets edit can be swiped left over a red "Delete"
 * field. A swipe asks the table to remove the row (which may confirm first). If the row is still
 * swiped out when the list is touched again, the delete was not carried out and the row is drawn
 * back in place.
 */
public class SwipeHelper extends ItemTouchHelper.SimpleCallback
{
  public TableFragment fragment;
  public RecyclerView recyclerView;
  /** Adapter position of the row swiped last, -1 when none is pending. */
  public int h = -1;
  public final View.OnTouchListener touchListener = this::onListTouch;
  private final Paint backgroundPaint = new Paint();
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public SwipeHelper(Context context)
  {
    super(0, ItemTouchHelper.LEFT);
    backgroundPaint.setColor(Color.RED);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.RIGHT);
    textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
  }

  @Override
  public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
  {
    return fragment.canEditItem(viewHolder) ? ItemTouchHelper.LEFT : 0;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
  {
    return false;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
  {
    h = viewHolder.getBindingAdapterPosition();
    new ControllerResultListener(this, 0).removeSelectedItem();
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
  {
    if (dX < 0)
    {
      View row = viewHolder.itemView;
      c.drawRect(row.getRight() + dX, row.getTop(), row.getRight(), row.getBottom(), backgroundPaint);
      float y = (row.getTop() + row.getBottom()) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
      c.drawText("Delete", row.getRight() - textPaint.getTextSize(), y, textPaint);
    }
    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
  }

  private boolean onListTouch(View view, MotionEvent event)
  {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && h >= 0)
    {
      SectionedListAdapter adapter = (SectionedListAdapter) recyclerView.getAdapter();
      if (adapter != null && h < adapter.getItemCount())
        fragment.cancelDelete(new IndexPath(adapter.toSectionPosition(h)));
      h = -1;
    }
    return false;
  }
}
