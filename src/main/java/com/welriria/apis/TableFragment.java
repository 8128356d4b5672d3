/*
 * Abstract base for list screens drawn as a RecyclerView with sections, headers and footers
 * through SectionedListAdapter, which calls back into the subclass for counts, view types, holders
 * and taps. onCreate sets the defaults. onCreateView then reads refreshEnabled, collapsible,
 * showSeparator and the background image name to build the view, installs the swipe controller and
 * creates a fresh adapter, so these flags must be set before it runs. A subclass's optional
 * broadcast receiver is registered when view state is restored and unregistered when the view is
 * destroyed.
 */
package com.welriria.apis;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.home.MainActivity;
import com.welriria.app.R;
import app.lifts.ResortApplication;
import model.Dictionary;
import swipe.SwipeHelper;
import widgets.ChildScrollCallback;

import java.util.ArrayList;

/**
 * Base Fragment for RecyclerViews with headers and footers.
 */
public abstract class TableFragment extends Fragment implements View.OnClickListener
{
	public static final String kBackgroundImage = "backgroundImage";
	public static final String kPlistKey = "propertyList";

	// Header and footer row types
	protected static final int AUTOMATICHEADER = -101;
	protected static final int DEFAULTSECTIONHEADER = -102;
	protected static final int EMPTYSECTIONHEADER = -103;
	protected static final int SECTIONFOOTER = -104;
	protected static final int EMPTYSECTIONFOOTER = -105;
	protected static final int TABLEHEADER = -106;
	protected static final int USERBASEHEADER = -50;

	/**
	 * Host activity, cast in onCreate, so the host must be a MainActivity.
	 */
	protected MainActivity pa;
	private String headerText, headerImage;
	public BroadcastReceiver lReceiver;
	protected IntentFilter lFilter;
	protected Drawable moreImage;
	protected final View.OnClickListener listener = this;
	protected RecyclerView recyclerView;
	protected SwipeRefreshLayout refreshView;
	protected SectionedListAdapter rootAdapter;
	protected LayoutInflater vInflater;
	protected int resID;
	protected Bundle args;
	protected boolean collapsible, isGrouped = false,
			showFirstHeader = false, showSeparator = true;
	/**
	 * One collapse flag per section, recreated on every resetAdapter call.
	 */
	protected boolean[] collapsibleSections;
	protected int defaultTintColor = ResortApplication.instance.getColor(R.color.colorAccentSecondary);
	protected boolean prefersOpaqueCells;
	private String backgroundImageName;
	private boolean tableHeaderEnabled = false, headersEnabled = true, footersEnabled = false, refreshEnabled = false;
	private int backgroundResourceID;
	private SwipeHelper swipeHelper;
	private long lastClickTime;

	public TableFragment()
	{
		// Gives every instance a non-null argument bundle, so args can be filled before the
		// fragment is attached.
		setArguments(new Bundle());
		args = getArguments();
	}

	public static boolean isFootersEnabled(TableFragment fragment)
	{ return fragment.footersEnabled; }

	public static String getHeaderImage(TableFragment fragment)
	{ return fragment.headerImage; }

	public static String getHeaderText(TableFragment fragment)
	{ return fragment.headerText; }

	public static boolean isHeadersEnabled(TableFragment fragment)
	{ return fragment.headersEnabled; }

	public static long getLastClickTime(TableFragment fragment)
	{ return fragment.lastClickTime; }

	public static SwipeHelper getSwipeHelper(TableFragment fragment)
	{ return fragment.swipeHelper; }

	public static boolean isTableHeaderEnabled(TableFragment fragment)
	{ return fragment.tableHeaderEnabled; }

	public static void setLastClickTime(TableFragment fragment, long lastClickTime)
	{ fragment.lastClickTime = lastClickTime; }

	public boolean canEditItem(RecyclerView.ViewHolder holder)
	{
		IndexPath indexPath = ((BaseCellHolder) holder).currentItem();
		// A null index path or a negative row means the holder is not a data row, so it can never
		// be edited by swiping.
		if (indexPath == null || indexPath.row < 0) { return false; }
		return canEditItemAt(indexPath);
	}

	/**
	 * Override this to manually select a group of rows to delete.
	 * You must also override removeItemAt.
	 */
	public boolean canEditItemAt(IndexPath indexPath) { return false; }

	public void cancelDelete(IndexPath indexPath)
	{
		// Reporting the row as changed makes the adapter rebind it, which restores the view after
		// a cancelled delete.
		int position = rootAdapter.toFlatPosition(indexPath);
		rootAdapter.notifyItemRangeChanged(position, 1);
	}

	public void configureFromDictionary(Dictionary plist)
	{
		// Must run before onCreateView, which reads the background image name. A null plist
		// changes nothing, and the table header is enabled only when a headerView entry exists.
		if (plist == null) { return; }
		backgroundImageName = plist.getString(kBackgroundImage);
		if (plist.getString("headerView") != null)
		{
			tableHeaderEnabled = true;
			headerText = plist.getString("headerText");
			headerImage = plist.getString("headerImage");
		}
	}

	/**
	 * Notify the recyclerView that all data needs to be refreshed.
	 */
	public void dataUpdated()
	{
		final SectionedListAdapter adapter = rootAdapter;
		// Counts are recomputed first so the adapter reports the new sizes when the full refresh
		// runs.
		adapter.computeRowCounts();
		adapter.notifyDataSetChanged();
		ResortApplication.showSpinner(null);
	}

	public void endRefresh()
	{
		if (refreshView != null)
		{ refreshView.setRefreshing(false); }
	}

	public void footersEnabled(boolean newValue)
	{ footersEnabled = newValue; }

	public BaseCellHolder headerForType(int section) { return null; }

	/**
	 * Override this to return a header type.
	 * Default is {@link TableFragment#AUTOMATICHEADER}.
	 */
	public int headerTypeForSection(int section)
	{
		// Return negative number for automatic header.
		// Larger positive numbers if manually handing.
		return AUTOMATICHEADER;
	}

	public void headersEnabled(boolean newValue)
	{ headersEnabled = newValue; }

	@Override
	public void onClick(View button)
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pa = (MainActivity) getActivity();
		// Read again because the arguments may have been replaced after construction.
		args = getArguments();
		moreImage = ResortApplication.instance.getDrawable(R.drawable.chevron);
		// The default layout. Subclasses can change resID after calling super.onCreate, because
		// onCreateView reads it later.
		resID = R.layout.base_cell_recyclerview;
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if (pa.isTrackingAllowed())
		{ menu.clear(); }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The layout must contain tableView, plus refreshView when refresh is enabled and
		// backgroundImage when a background name is set.
		View content = inflater.inflate(resID, container, false);
		if (refreshEnabled)
		{
			refreshView = (SwipeRefreshLayout) content.findViewById(R.id.refreshView);
			// Places the refresh spinner's end position 180 pixels from the top.
			refreshView.setProgressViewOffset(false, 0, 180);
			refreshView.setEnabled(true);
			refreshView.setOnRefreshListener(new ControllerResultListener(this, 2));
			refreshView.setOnChildScrollUpCallback(new ChildScrollCallback(24));
		}
		recyclerView = (RecyclerView) content.findViewById(R.id.tableView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// A background image takes precedence over the collapsible card background.
		if (backgroundImageName != null)
		{
			ImageView imageView = (ImageView) content.findViewById(R.id.backgroundImage);
			imageView.setImageDrawable(ResortApplication.drawableByName(backgroundImageName));
			recyclerView.setBackgroundColor(Color.TRANSPARENT);
		}
		// draw a background if requested (for usability in elevated cards layout)
		else if (collapsible)
		{
			recyclerView.setBackgroundColor(ResortApplication.instance.getColor(R.color.colorAccentSecondary));
			prefersOpaqueCells = true;
		}
		vInflater = inflater;
		if (showSeparator)
		{ recyclerView.addItemDecoration(new DividerItemDecoration(pa)); }
		// The controller acts as swipe helper, touch listener and ItemTouchHelper callback. Its
		// fragment and list are assigned before it is attached.
		RemovableItemController itemController = new RemovableItemController(this, pa);
		swipeHelper = itemController;
		RecyclerView list = recyclerView;
		itemController.fragment = this;
		itemController.recyclerView = list;
		list.setOnTouchListener(itemController.touchListener);
		// attach the touch helper to the list, detaching it from any previous one
		ItemTouchHelper touchHelper = new ItemTouchHelper(itemController);
		RecyclerView target = itemController.recyclerView;
		touchHelper.attachToRecyclerView(target);
		// Needs recyclerView, so it runs last.
		resetAdapter();
		return content;
	}

	@Override
	public void onDestroyView()
	{
		// Paired with onViewStateRestored: each new view registers lReceiver and each destroyed
		// view unregisters it, so the receiver listens only while a view exists.
		if (lReceiver != null)
		{ ResortApplication.eventBus.unregisterReceiver(lReceiver); }
		super.onDestroyView();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		if (lReceiver != null)
		{ ResortApplication.eventBus.registerReceiver(lReceiver, lFilter); }
	}

	public void refreshEnabled(boolean newValue)
	{ refreshEnabled = newValue; }

	/**
	 * Inform the recyclerView that the item contents have been refreshed.
	 * @param indexPath - Section/row coordinates.
	 */
	public void reloadRow(IndexPath indexPath)
	{
		final SectionedListAdapter adapter = rootAdapter;
		int position = adapter.toFlatPosition(indexPath);
		adapter.notifyItemRangeChanged(position, 1);
	}

	/**
	 * Inform the recyclerView that the item contents have been refreshed.
	 * @param position - flat adapter position.
	 * Optionally pass "rootAdapter.toFlatPosition(indexPath);"
	 */
	public void reloadRowAtPosition(int position)
	{
		final SectionedListAdapter adapter = rootAdapter;
		adapter.notifyItemRangeChanged(position, 1);
	}

	/**
	 * Inform the recyclerView that the section header and rows have
	 * been refreshed. Calls {@link SectionedListAdapter#computeRowCounts()}.
	 * @param section - section to refresh; header + rows
	 */
	public void reloadSection(int section)
	{
		// Negative sections are ignored. A section at or beyond the row-count array throws,
		// carrying the computed position.
		if (section < 0) { return; }
		final SectionedListAdapter adapter = rootAdapter;
		// Starts at the first row of section 0, after the leading rows and its header.
		int position = adapter.leadingRows + adapter.sectionHeaderRows;
		// find index where section header starts
		int i = 0;
		while (true)
		{
			if (i >= adapter.sectionRowCounts.length)
			{ throw new ArrayIndexOutOfBoundsException(position); }
			int rowCount = adapter.sectionRowCounts[i];
			if (i == section)
			{ break; }
			// Steps past this section's rows, its footer rows and the next section's header.
			position += rowCount + adapter.sectionFooterRows + adapter.sectionHeaderRows;
			i++;
		}
		// Backs up one to the section's header. Example: one leading row, one header row, no
		// footers, counts [3, 2], section 1. Position starts at 2, becomes 2 + 3 + 1 = 6, then 5,
		// the header just after rows 2 to 4.
		position--;
		// remove the header and the old rows
		rootAdapter.totalRows -= rootAdapter.sectionRowCounts[section] + 1;
		// The old count is still in place here, so the removal is reported before computeRowCounts
		// replaces it; the plus one covers the header.
		adapter.notifyItemRangeRemoved(position, rootAdapter.sectionRowCounts[section] + 1);
		// recount rows
		rootAdapter.computeRowCounts();
		// insert the header and the new rows
		adapter.notifyItemRangeInserted(position, numberOfRowsInSection(section) + 1);
	}

	public abstract BaseCellHolder holderForType(int type);

	/**
	 * Override to remove an object corresponding to an indexPath.
	 */
	public void removeItemAt(IndexPath indexPath)
	{ }

	public abstract int numberOfRowsInSection(int section);

	public abstract int numberOfSections();

	public void resetAdapter()
	{
		// One collapse flag per current section. Each call replaces the adapter and needs
		// recyclerView from onCreateView.
		collapsibleSections = new boolean[numberOfSections()];
		rootAdapter = new SectionedListAdapter(this);
		recyclerView.setAdapter(rootAdapter);
	}

	/**
	 * @param indexPath - IndexPath of target row.
	 */
	public void scrollToSectionRow(IndexPath indexPath)
	{
		int smoothPosition = rootAdapter.toFlatPosition(indexPath);
		recyclerView.smoothScrollToPosition(smoothPosition);
	}

	/**
	 * Pull-to-refresh support
	 */
	public void startRefresh()
	{ }

	public void tableHeaderEnabled(boolean newValue)
	{ tableHeaderEnabled = newValue; }

	public abstract void tappedAt(IndexPath indexPath);

	/**
	 * Does nothing by default.
	 */
	public void tappedAccessoryAt(IndexPath indexPath)
	{ }

	public void tappedButtonAt(IndexPath position, String key)
	{ }

	public void tappedHeaderAt(int section)
	{ }

	public String titleForFooterInSection(int section)
	{ return null; }

	public String titleForHeaderInSection(int section)
	{ return null; }

	public BaseCellHolder viewForSectionRow(IndexPath indexPath)
	{
		int position = rootAdapter.toFlatPosition(indexPath);
		// Returns null when no holder is laid out at that position, for example when the row is
		// scrolled off screen.
		return (BaseCellHolder) recyclerView.findViewHolderForAdapterPosition(position);
	}

	/**
	 * Overriding methods should provide
	 * section index and row index of cells that use different views.
	 * @return an integer to identify the view.
	 */
	public int viewTypeAt(IndexPath indexPath)
	{ return 0; }

}
