/*
 * Shows one of several tiled maps and keeps a view context for each, holding its scroll position
 * as fractions and its zoom scale. onCreate picks the map index from saved state or preferences,
 * onCreateView builds the views and either loads the stored contexts or makes default ones, and
 * the first layout pass after a load, resume or rotation sets the minimum zoom and restores the
 * saved context. setMap saves the old context before loading another map, and onPause writes every
 * context and the current index back to preferences. User callouts are kept in calloutList and are
 * placed in the map frame's overlay each time the map draws.
 */
package com.welriria.apis;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.home.MainActivity;
import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import app.ui.BarController;
import com.welriria.app.R;
import handlers.CalloutClickListener;
import mapviews.CalloutView;
import com.welriria.core.FadingPanel;
import geo.LocationData;
import listeners.MapListener;
import com.welriria.core.MapView;
import mapviews.TileCache;
import mapviews.TileSource;
import model.CellSize;
import model.Dictionary;
import model.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;

public class MapFragment2 extends Fragment implements MapListener, android.view.View.OnLongClickListener, BarController {
	public static final String LOG_TAG = "MapViewController";

	public static final String kMapLocation = "mapLocation";
	public static final String kMapScale = "mapScale";
	public static final int MAXMAPCONTEXTS = 6;
	public static final int MAXDISPLAYCONTEXTS = 4;
	/**
	 * Each path and rect pair is drawn as a wide opaque stroke followed by a narrower stroke using
	 * the CLEAR mode, which wipes the middle and leaves an outline.
	 */
	protected static final Paint pathPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected static final Paint pathPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected static final Paint rectPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected static final Paint rectPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected static final String kLocatableAnnotation = "aview";
	protected static final String kLocatableCallout = "cview";
	protected static final String kLocatableSharedLocs = "sharedLocations";
	protected static final String kLocatableUser = "uDic";

	static {
		// With density 2 this is 13.33, so the path outline stroke is 23.33 wide and the cleared
		// inner stroke 13.33; after the division by 5 the rect strokes are 12.67 and 2.67.
		float strokeWidth = (10 * ResortApplication.density) / 1.5f;

		// create a clear path
		pathPaintStroke.setStyle(Paint.Style.STROKE);
		pathPaintStroke.setStrokeCap(Paint.Cap.ROUND);
		pathPaintStroke.setColor(0xFFFF00FF);
		pathPaintStroke.setStrokeWidth(strokeWidth + 10);
		pathPaintFill.setStyle(Paint.Style.STROKE);
		pathPaintFill.setStrokeCap(Paint.Cap.ROUND);
		pathPaintFill.setStrokeWidth(strokeWidth);
		pathPaintFill.setAlpha(255);
		pathPaintFill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		strokeWidth /= 5;
		rectPaintStroke.setStyle(Paint.Style.STROKE);
		rectPaintStroke.setStrokeCap(Paint.Cap.ROUND);
		rectPaintStroke.setColor(0xFFFF00FF);
		rectPaintStroke.setStrokeWidth(strokeWidth + 10);
		rectPaintFill.setStyle(Paint.Style.STROKE);
		rectPaintFill.setStrokeCap(Paint.Cap.ROUND);
		rectPaintFill.setStrokeWidth(strokeWidth);
		rectPaintFill.setAlpha(255);
		rectPaintFill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public String kMapIndexType;
	public String kMapContextType;
	protected MapView mapView;
	protected JsonArray maps;
	protected int mapIndex;
	protected Dictionary mapDictionary;
	protected JsonArray contexts = null;
	/**
	 * Marks which map contexts were ever left by setMap; map indexes used with it must stay below
	 * MAXMAPCONTEXTS.
	 */
	protected boolean[] contextInited = new boolean[MAXMAPCONTEXTS];
	protected ArrayList<HashMap> calloutList;
	protected boolean contextRestored;
	/**
	 * A negative value means no map is locked; while one is locked the bottom bar is never shown.
	 */
	public int lockedMap;
	protected MainActivity activity;
	private ViewGroupOverlay overlay;
	protected ImageButton mapButton;
	protected Button[] bottomButtons;
	public float HITSIZE = 40;
	protected FadingPanel bottomBar;
	protected Bundle args;
	/**
	 * Counts layout passes since the last reset; the first-layout setup runs only while it is
	 * below 1, and showBars toggles fullscreen only once it is above 0.
	 */
	private int layoutCount;

	public MapFragment2() {
		super();
		calloutList = new ArrayList<HashMap>(60);
		// The empty bundle is kept in args so newInstance can add flags before the fragment is
		// attached.
		setArguments(new Bundle());
		args = getArguments();
	}

	public static void handleFirstLayout(MapFragment2 fragment) {
		// only the first layout pass sets up scale and context
		if (fragment.layoutCount++ < 1) {
			fragment.setMinScale();

			// configureContext returns false here, so the saved context is always restored unless
			// a subclass overrides it.
			if (!fragment.configureContext()) {
				fragment.restoreCurrentMapContext();
			}

			fragment.contextRestored = true;
		}
	}

	public static MapFragment2 newInstance(Dictionary newDictionary) {
		MapFragment2 controller = new MapFragment2();
		controller.args.putBoolean("rotatable", true);
		return controller;
	}

	/*
	 * Add a callout for the given user if its location is on the current map.
	 */
	public CalloutView addLocatableObjectForUser(Dictionary userDictionary) {

		// only show if the location is on the current map
		LocationData dic = (LocationData) userDictionary.get("rect");
		// Users whose location is on another map get no callout and null is returned.
		if (dic.mapIndex != mapIndex) {
			return null;
		}

		HashMap nulls = new HashMap();
		nulls.put("uDic", userDictionary);
		int style = CalloutView.titleStyle;
		MainActivity context = this.activity;
		MapView mapView = this.mapView;
		CalloutView callout = new CalloutView(context, null, 0);
		callout.state = 1;
		callout.handler = new Handler(Looper.getMainLooper());
		callout.mapView = mapView;

		dic = (LocationData) userDictionary.get("rect");
		PointF pos = dic.point;
		// The callout's bounds are an 80 by 80 box in map coordinates whose top-left is the user's
		// point; drawLocatableObjects maps only that corner to view coordinates.
		callout.bounds = new RectF(pos.x, pos.y, pos.x + 80, pos.y + 80);
		View v = LayoutInflater.from(context).inflate(R.layout.location_annotation_layout, callout);
		TextView title = v.findViewById(R.id.textView1);
		callout.titleView = title;
		title.setTypeface(null, style);
		callout.contentView = v.findViewById(R.id.content);
		callout.setTitle(userDictionary.getString("name"));
		callout.setOnClickListener(new CalloutClickListener(callout, 7));

		nulls.put("cview", callout);

		ArrayList<Dictionary> dics = new ArrayList<Dictionary>(MAXMAPCONTEXTS);
		nulls.put(kLocatableSharedLocs, dics);

		// Each entry holds the user dictionary, the callout and an empty shared-locations list;
		// the string keys match kLocatableUser, kLocatableCallout and kLocatableSharedLocs.
		calloutList.add(nulls);
		return callout;
	}

	public void clearLocatableObjects() {
		calloutList.clear();
		overlay.clear();
	}

	public boolean configureContext() {
		return false;
	}

	/**
	 * Runs on each map draw: it clears the overlay and adds back the callouts whose users are on
	 * the current map, so callouts follow panning and zooming.
	 */
	public void drawLocatableObjects() {
		overlay.clear();
		for (HashMap elem : this.calloutList) {
			Dictionary userInfo = (Dictionary) elem.get("uDic");
			LocationData dic = (LocationData) userInfo.get("rect");
			if (dic.mapIndex != mapIndex) {
				continue;
			}

			CalloutView callout = (CalloutView)elem.get("cview");
			MapView mapView = callout.mapView;
			RectF bounds = callout.bounds;
			PointF point = mapView.toViewPoint(bounds.left, bounds.top);
			// The anchor is lined up with the point and the callout sits above it. A point at
			// (100, 200) with anchorX 20, height 50 and padding 4 gives left 84 and top 154.
			int left = (int) (point.x - callout.anchorX);
			int top = (int) (point.y) - callout.height;
			left += callout.contentView.getPaddingLeft();
			top += callout.contentView.getPaddingTop();
			callout.layout(left, top, left + callout.width, top + callout.height);
			overlay.add(callout);
		}
	}

	public MapView getMapView() {
		return this.mapView;
	}

	public float horizontalPixelsPerMeter() {
		return (float) ((CellSize) mapDictionary.get("hPixelsPerMeter")).value;
	}

	/**
	 * Swaps the map view's drawable for a tile source built from the map entry at the given index,
	 * then makes that entry current and updates the bottom buttons.
	 */
	public void loadMap(int index) {
		Dictionary dic = (Dictionary) maps.get(index);
		String name = dic.getString("baseName");
		RectF rect = DataUtils.toRectF(dic.get("mapRect"));

		this.activity.setFullscreen(true);

		// Resetting the counter makes the next layout pass set the minimum zoom and restore the
		// context for the new map.
		layoutCount = 0;

		TileSource tileSource = new TileSource();
		tileSource.tileBounds = new Rect();
		Context context = ResortApplication.appContext;
		float tileSize = (float) ((CellSize) ResortApplication.configDict.get("tileSize")).value;
		float width = rect.right;
		float height = rect.bottom;
		tileSource.baseName = name;
		// a fifth of the available memory in kilobytes
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 5;
		// The cache gets a fifth of the maximum heap in kilobytes; with a 256 MB heap that is
		// 262144 / 5, or 52428.
		tileSource.cache = new TileCache(tileSource, cacheSize, context);
		tileSource.resources = context.getResources();
		tileSource.tileSize = tileSize;
		// Columns round up so a partly covered tile still counts; a width of 3000 with 256-pixel
		// tiles gives 11.7, so 12 columns.
		tileSource.columns = Math.ceil(width / tileSize);
		tileSource.width = width;
		tileSource.height = height;
		mapView.setImageDrawable(tileSource);

		this.activity.setFullscreen(true);
		mapDictionary = (Dictionary) maps.get(index);
		setActiveButton();
	}

	/**
	 * Matches by the user's name and returns the first entry that matches, or null if none does.
	 */
	public HashMap locatableObjectForUser(Dictionary userDic) {
		for (HashMap elem : this.calloutList) {
			Dictionary userInfo = (Dictionary) elem.get("uDic");
			if (userInfo.getString("name").equals(userDic.getString("name"))) {
				return elem;
			}
		}
		return null;
	}

	@Override
	public void mapMoved() {
	}

	public float northRotation() {
		return (float) ((CellSize) mapDictionary.get("northRotation")).value;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		saveCurrentMapContext();

		super.onConfigurationChanged(newConfig);
		// The context is saved before the change. The counter is set so the coming layout passes
		// redo the first-layout setup for the new view size.
		layoutCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? -1 : 0;
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		activity = (MainActivity) getActivity();

		args = getArguments();
		setHasOptionsMenu(true);
		// A negative value clears any locked map without changing the index.
		setLockedMap(-1);
		// Saved instance state wins over the stored preference, so a recreated fragment keeps the
		// map it was showing.
		setMapIndex(state != null ? state.getInt(kMapIndexType) : AppPrefs.getInt(kMapIndexType));
		int numContexts = maps.items.size();
		for (int i = 0; i < numContexts; i++) {
			calloutList = new ArrayList<HashMap>(10);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		boolean isTracking = activity.isTrackingAllowed();
		if (isTracking) {
			menu.clear();
		}
	}

	/**
	 * The layout must hold four bottom buttons, because btns is filled up to MAXDISPLAYCONTEXTS.
	 */
	@Override
	public View onCreateView(LayoutInflater vInflater, ViewGroup container, Bundle savedInstanceState) {
		Button[] btns = new Button[MAXDISPLAYCONTEXTS];

		View frame = vInflater.inflate(R.layout.map_layout, container, false);
		overlay = (ViewGroupOverlay) frame.findViewById(R.id.MapFrame).getOverlay();
		mapView = frame.findViewById(R.id.mapView);
		mapView.setMaxZoom(ResortApplication.density);
		mapView.addOnLayoutChangeListener(new ZoomOnLayoutListener(this, 1));
		mapView.overlay = this;
		mapButton = frame.findViewById(R.id.mapButton);
		mapButton.setOnClickListener(new DispatchClickListener(this, 5));
		bottomBar = frame.findViewById(R.id.bottomBar);
		btns[0] = frame.findViewById(R.id.button_1);
		btns[1] = frame.findViewById(R.id.button_2);
		btns[2] = frame.findViewById(R.id.button_3);
		btns[3] = frame.findViewById(R.id.button_4);
		bottomButtons = btns;

		// Stored contexts come first, and defaults are built only when nothing was stored.
		contexts = (JsonArray) AppPrefs.parseStoredXml(kMapContextType);
		if (contexts == null) {
			// create initial contexts from default map indexes
			contexts = new JsonArray(maps.items.size());
			for (Object object : maps.items) {
				Dictionary dic = (Dictionary) object;
				Dictionary set = new Dictionary();

				// get the default position
				PointF pos = DataUtils.toPointF(dic.get("defaultPosition"));
				// convert it into fractions
				RectF rect = DataUtils.toRectF(dic.get("mapRect"));
				// Fractions let the context hold its place whatever the zoom: a default position
				// of (500, 300) on a 2000 by 1000 map rect is stored as (0.25, 0.3).
				pos.x /= (rect.right - rect.left);
				pos.y /= (rect.bottom - rect.top);
				set.put(DataUtils.toJson(pos), kMapLocation);

				// default scale
				float scale = (float) ((CellSize) dic.get("defaultScale")).value;
				// Scaling by density makes the default zoom look the same size on screens of any
				// density.
				scale *= ResortApplication.density;
				set.putFloat(scale, kMapScale);
				contexts.add(set);
			}
		}

		// With a single map the buttons are left as the layout made them; with several, the first
		// four get a label and a listener and the rest are hidden.
		if (maps.items.size() > 1) {
			// if we have multiple maps, show the bottom buttons
			for (int i = 0; i < MAXDISPLAYCONTEXTS; i++) {
				if (i < maps.items.size()) {
					Dictionary mapDic = (Dictionary) maps.get(i);
					bottomButtons[i].setOnClickListener(new ChoiceItemClickListener(this, i, 1));
					bottomButtons[i].setText(mapDic.getString("displayName"));
				} else {
					// if we don't have a configuration for this, hide the button
					bottomButtons[i].setVisibility(View.GONE);
				}
			}
		}

		mapView.setOnCreateContextMenuListener(this);

		return frame;
	}

	@Override
	public void onDelegateDraw(Canvas canvas) {
		drawLocatableObjects();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onLongClick(View view) {
		return true;
	}

	@Override
	public void onPause() {
		// save off the contexts
		saveCurrentMapContext();
		// The current map's context is saved into contexts first, so the stored copy includes
		// where the user last was.
		AppPrefs.putJson(kMapContextType, contexts);
		AppPrefs.putInt(mapIndex, kMapIndexType);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resume counts as a fresh first layout, so the zoom limits and context are set up
		// again.
		layoutCount = 0;
		activity.hideBarsDelayed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(kMapIndexType, mapIndex);
		super.onSaveInstanceState(outState);
	}

	public void removeLocatableObject(HashMap elem) {
		overlay.remove((CalloutView)elem.get("cview"));
		calloutList.remove(elem);
	}

	/**
	 * Does nothing if no context exists for the current index.
	 */
	public void restoreCurrentMapContext() {
		if (contexts.items.size() > mapIndex) {
			Dictionary set = (Dictionary) contexts.get(mapIndex);
			PointF pos = DataUtils.toPointF(set.get(kMapLocation));
			float scale = (float) ((CellSize) set.get(kMapScale)).value;
			// Saved scales under the current minimum are raised to it; a NaN scale fails this
			// comparison and is handled by the check that follows.
			if (scale < mapView.getMinZoom()) {
				scale = mapView.getMinZoom();
			}
			// A NaN scale or position falls back to the map's default position as fractions of the
			// drawable's size, with the zoom set to the screen density.
			if (Float.isNaN(scale) || Float.isNaN(pos.x) || Float.isNaN(pos.y)) { // fall back to the default position
				pos = DataUtils.toPointF(((Dictionary)maps.get(mapIndex)).get("defaultPosition"));
				// convert it into fractions
				pos.x /= mapView.getDrawable().getIntrinsicWidth();
				pos.y /= mapView.getDrawable().getIntrinsicHeight();

				// default scale
				scale = ResortApplication.density;
			}
			// apply the zoom and translation
			mapView.setZoom(scale, pos.x, pos.y, mapView.getScaleType());
		}
	}

	public void saveCurrentMapContext() {
		// get the present map context from the image view
		Dictionary set = (Dictionary) contexts.get(mapIndex);
		// Must run before mapIndex changes, or the view state is written into the wrong map's
		// context.
		set.put(kMapScale, new CellSize(mapView.getCurrentZoom()));
		set.put(DataUtils.toJson(mapView.getScrollPosition()), kMapLocation);
	}

	public void setActiveButton() {
		int count = maps.items.size();
		for (int i = 0; i < count && i < MAXDISPLAYCONTEXTS; i++) {
			// Only the first four buttons exist, so maps beyond that get no color.
			bottomButtons[i].setTextColor(i == mapIndex ? ResortApplication.dataStore.selectedColor : ResortApplication.dataStore.unselectedColor);
		}
	}

	public void setLockedMap(int mapIndex) {
		lockedMap = mapIndex;
		// A locked map also becomes the current index but is not loaded here.
		if (mapIndex >= 0) {
			setMapIndex(mapIndex);
		}
	}

	/**
	 * Switches to another map by saving the current context, changing the index, refreshing the
	 * options menu and loading the tiles.
	 */
	public void setMap(int mapIndex) {
		// ignore loads that are out of bounds or duplicates attempts to load the same map
		if (mapIndex < 0 || mapIndex == this.mapIndex) {
			return;
		}
		saveCurrentMapContext();
		// The map being left is marked, so a later return to it keeps contextRestored as it is.
		contextInited[this.mapIndex] = true;
		// if this context has never been initialized, reset context also
		if (!contextInited[mapIndex]) {
			// A map never left before clears contextRestored.
			contextRestored = false;
		}
		setMapIndex(mapIndex);
		activity.supportInvalidateOptionsMenu();
		loadMap(this.mapIndex);
	}

	public void setMapIndex(int index) {
		mapDictionary = (Dictionary)maps.get(index);

		// don't display name if empty string
		String name = mapDictionary.getString("displayName");
		// A null or empty display name leaves the bar's title as it was.
		if (name != null && name.length() > 0) {
			activity.bottomBarController.setTitle(name);
		}
		mapIndex = index;
	}

	/**
	 * Sets the minimum zoom so the image always covers the whole view, and returns early when
	 * there is no drawable or it has no size yet.
	 */
	public void setMinScale() {
		Drawable image = mapView.getDrawable();
		if (image == null) {
			return;
		}

		int imageWidth = image.getIntrinsicWidth();
		int imageHeight = image.getIntrinsicHeight();
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}

		// The larger ratio fills both dimensions: a 1080 by 1920 view over a 4000 by 3000 image
		// gives 0.27 and 0.64, so 0.64.
		float minScale = Math.max((float) mapView.getWidth() / imageWidth, (float) mapView.getHeight() / imageHeight);
		mapView.setMinZoom(minScale);

		// ignore scale if it's already > min, otherwise snap to min
		if (mapView.getCurrentZoom() < minScale) {
			// A zoom already at or above the minimum is left alone.
			mapView.setZoom(minScale);
		}
	}

	public void setPopupEnabled(boolean enable) {
		boolean popupOnTouch = ResortApplication.configDict.getBoolean("mapPopupFromIcon");
		// The mapPopupFromIcon setting picks the popup trigger: when true the map button is shown
		// and long clicks are off, when false long clicks on the map are used and the button is
		// hidden. Disabling turns both off.
		mapButton.setVisibility(enable && popupOnTouch ? View.VISIBLE : View.GONE);
		mapView.setOnLongClickListener(enable && !popupOnTouch ? this : null);
	}

	@Override
	public void showBars(boolean show) {
		// Fullscreen is toggled only when no fragment is on the back stack and a first layout has
		// run.
		if (this.activity.fragmentManager.getBackStackEntryCount() == 0 && layoutCount > 0) {
			this.activity.setFullscreen(show);
		}
		// The map chooser bar is shown only when there are several maps, none is locked and the
		// bar view exists.
		if (maps.items.size() > 1 && lockedMap < 0 && bottomBar != null) {
			bottomBar.setVisible(show);
		}
	}

	@Override
	public void touched(MotionEvent event, PointF pos) {
		activity.toggleBars();
	}

	public float verticalPixelsPerMeter() {
		return (float) ((CellSize) mapDictionary.get("vPixelsPerMeter")).value;
	}
}
