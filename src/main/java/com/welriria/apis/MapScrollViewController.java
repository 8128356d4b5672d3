/*
 * Draws overlays on a map view and reacts to the user, in one of several display modes chosen by
 * the "trailMode" argument. Locate mode draws trail and lift status, the user's own location
 * marker and callouts for followed group members. Trails mode outlines a single trail or
 * rectangle. Tracks mode builds per-map paths from a day log, renders them, can replay them by
 * animating a bead and can share a snapshot. Most drawing depends on the per-map slots in logPaths
 * and logTracks, on mapIndex and on markerRect. onCreateView must fill those slots before loadMap,
 * and onStart and onStop register and unregister the broadcast receiver in the same modes.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.IsoDates;
import app.lifts.LeaderboardManager;
import app.lifts.LiftStatus;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;
import app.lifts.TrackLogManager;
import app.ResortReport;

import com.welriria.core.MapView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import model.CellSize;
import model.Dictionary;
import model.ImageData;
import model.JsonArray;
import model.JsonNode;
import model.JsonNumber;
import model.MapPath;

import mapviews.CalloutView;
import geo.Coordinate;
import overlay.LabelDrawable;
import geo.LocationData;
import geo.PointBuffer;

import mapping.DrawDelegate;
import mapping.MapController;

import Strings.NameBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class MapScrollViewController extends MapFragment2 implements MapController, Animation.AnimationListener,
        View.OnLongClickListener, DrawDelegate {

    /**
     * Mode values are stored under ktrailMode by newInstance and read back in onCreate; onStart
     * also uses them to index astrings.
     */
    public static final int VMODE_LOCATE = 0;
    public static final int VMODE_TRAILS = 1;
    public static final int VMODE_SUMMER = 2;
    public static final int VMODE_TRACKS = 3;
    public static final String ktrailMode = "trailMode";
    /**
     * The suffix for the screen-view name is picked by indexing with displayMode, so this array
     * needs an entry for every mode value from 0 to 3.
     */
    private static final String[] astrings = {"", ": Show Trail", "", ": Show Tracks"};
    private Animation animation;
    private BitmapDrawable beadImage;
    private Dictionary dayLog;
    /**
     * The replay step is posted from onAnimationEnd and after each finished run, and it is removed
     * before a new replay or a share so that two step chains never overlap.
     */
    private final Runnable nextPathStep = new DeferredTask2(this, 0);
    protected int displayMode;
    /**
     * Registered with the event bus in onStart and unregistered in onStop, but only in locate and
     * trails mode, where onCreateView has built filter.
     */
    protected BroadcastReceiver receiver = new BroadcastHandler(this, 1);
    protected IntentFilter filter;
    private Drawable gpsIcon;
    private BitmapDrawable headImage;
    private BitmapDrawable markerImage;
    private Handler replayHandler;
    private boolean showClosed;
    private boolean showGroomed;
    private boolean showLifts;
    /**
     * Counts off-map reports in updateFollowedUsers; only calls that see an even count show a
     * toast, so at most every other report is shown.
     */
    private int toastCounter;
    /**
     * Divisor applied to the recorded seconds between replayed points, taken from replayrates by a
     * preference index.
     */
    double replayRate;
    /**
     * replayTrackIndex selects a run in logTracks[mapIndex], and replayTrackPoint is the next
     * point within that run.
     */
    int replayTrackIndex;
    int replayTrackPoint;
    /**
     * Recorded time of the last point played, used to work out how long the next animation segment
     * should last.
     */
    double replayTrackTime;
    private Location currentLocation = new Location("gps");
    /**
     * Map-image position of the last accepted location fix; configureMarkerRect centres the marker
     * on it.
     */
    PointF markerPoint;
    /**
     * Marker bounds in map-image coordinates. While this is null no location or replay marker is
     * drawn.
     */
    private RectF markerRect = null;
    boolean needScrollToFriend;
    /**
     * Stays NaN until the first heading arrives; newPoint then switches from the bead image to the
     * arrow image.
     */
    private float currentHeading = Float.NaN;
    /**
     * Indexed by the "pref_replayrate" preference, so that stored value must lie between 0 and 4.
     */
    private final double[] replayrates = {5.0, 10.0, 15.0, 20.0, 25.0};

    /**
     * These objects are reused by the draw and invalidate paths instead of being allocated on
     * every frame.
     */
    private final Transformation mTransformation = new Transformation();
    private final RectF invalidRect = new RectF();
    private final Rect roundedRect = new Rect();
    RectF outlineBounds = new RectF();
    private final Paint outlinePaint = new Paint();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Has one slot per map, up to six. A null slot means that map has nothing to draw; the array
     * itself stays null in locate mode, and newPoint uses that to tell the modes apart.
     */
    Path[] logPaths;
    /**
     * Per map, a list of runs, and for each run the raw log points that fell on that map, in
     * recorded order; updatePath replays from it.
     */
    JsonArray[] logTracks;

    protected Dictionary dictionary = null;
    /**
     * Start of the bead's current animation segment in map-image coordinates, advanced to the
     * target point after each step.
     */
    PointF prevPoint;
    /**
     * A one-shot request to centre the map on the next location fix; it is cleared once acted on,
     * or when the out-of-bounds alert is built.
     */
    boolean showMe;
    Bitmap trackBitmap;

    /**
     * Scales the marker by maxZoom / currentZoom so it keeps a steady on-screen size. For example,
     * with a max zoom of 4, a current zoom of 2 and a 42 px image, the half-width is 42 image
     * pixels. markerPoint and markerImage must already be set.
     */
    private void configureMarkerRect() {
        float zf = mapView.getMaxZoom() / mapView.getCurrentZoom();
        float w2 = (zf * markerImage.getIntrinsicWidth()) / 2.0f;
        float h2 = (zf * markerImage.getIntrinsicHeight()) / 2.0f;

        Rect bounds = new Rect((int) (markerPoint.x - w2), (int) (markerPoint.y - h2), (int) (markerPoint.x + w2), (int) (markerPoint.y + h2));
        markerImage.setBounds(bounds);

        markerRect = new RectF(markerPoint.x - w2, markerPoint.y - h2, markerPoint.x + w2, markerPoint.y + h2);
    }

    /**
     * Maps the image-space rectangle to view coordinates through the image matrix, rounds it
     * outward and grows it by 20 px on each side before invalidating. A null rectangle does
     * nothing.
     */
    private void invalidateMarkerRect(RectF r) {
        if (r != null) {
            mapView.getImageMatrix().mapRect(invalidRect, r);
            invalidRect.roundOut(roundedRect);

            roundedRect.inset(-20, -20);
            mapView.invalidate(roundedRect);
        }
    }

    /**
     * These static accessors take the instance as a parameter, which gives other classes access to
     * private state without instance methods.
     */
    public static Location getCurrentLocation(MapScrollViewController self) {
        return self.currentLocation;
    }

    public static Dictionary getDayLog(MapScrollViewController self) {
        return self.dayLog;
    }

    public static boolean getShowClosed(MapScrollViewController self) {
        return self.showClosed;
    }

    public static boolean getShowGroomed(MapScrollViewController self) {
        return self.showGroomed;
    }

    public static boolean getShowLifts(MapScrollViewController self) {
        return self.showLifts;
    }

    /**
     * Opens in locate mode.
     */
    public static MapScrollViewController newInstance(Dictionary trailDictionary) {
        return newInstance(trailDictionary, VMODE_LOCATE);
    }

    public static void setShowClosed(MapScrollViewController self, boolean showClosed) {
        self.showClosed = showClosed;
    }

    public static void setShowGroomed(MapScrollViewController self, boolean showGroomed) {
        self.showGroomed = showGroomed;
    }

    public static void setShowLifts(MapScrollViewController self, boolean showLifts) {
        self.showLifts = showLifts;
    }

    public static void resumeFollowingOf(MapScrollViewController self) {
        self.resumeFollowing();
    }

    /**
     * Any list that is already pending is applied first, and only then does this controller
     * register, so callouts appear at once rather than waiting for the next update.
     */
    private void resumeFollowing() {
        if (LeaderboardManager.getInstance().pendingList != null) {
            updateFollowedUsers(LeaderboardManager.getInstance().pendingList);
        }
        LeaderboardManager.getInstance().setMapController(this);
    }

    public static void suspendFollowingOf(MapScrollViewController self) {
        self.suspendFollowing();
    }

    /**
     * In locate mode the three switches mirror the showGroomed, showClosed and showLifts flags; in
     * other modes a single switch mirrors the "showTrackSpeed" preference. The integer given to
     * each MapToggleListener tells the switches apart, from 0 to 3.
     */
    private void showPopup() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View inflate;
        if (displayMode == VMODE_LOCATE) {
            inflate = layoutInflater.inflate(R.layout.trail_menu_popup, null);
            SwitchCompat switchCompat = inflate.findViewById(R.id.swComb);
            switchCompat.setChecked(showGroomed);
            SwitchCompat switchCompat2 = inflate.findViewById(R.id.swGates);
            switchCompat2.setChecked(showClosed);
            SwitchCompat switchCompat3 = inflate.findViewById(R.id.swTrails);
            switchCompat3.setChecked(showLifts);
            switchCompat.setOnClickListener(new MapToggleListener(this, 0));
            switchCompat2.setOnClickListener(new MapToggleListener(this, 1));
            switchCompat3.setOnClickListener(new MapToggleListener(this, 2));
        } else {
            inflate = layoutInflater.inflate(R.layout.track_menu_popup, null);
            SwitchCompat switchCompat4 = inflate.findViewById(R.id.swSpeed);
            switchCompat4.setChecked(AppPrefs.getBool("showTrackSpeed"));
            switchCompat4.setOnClickListener(new MapToggleListener(this, 3));
        }
        ((TextView) inflate.findViewById(R.id.tvPrompt)).setText(mapButton.getVisibility() == View.VISIBLE ? "To show this panel, tap floating button" : "To show this panel, touch map and hold");
        activity.showPopup(inflate, -200);
    }

    private void suspendFollowing() {
        LeaderboardManager.getInstance().setMapController(null);
    }

    /**
     * Returns false without changes when a saved context has already been restored. In locate
     * mode, LocationTracker gets this controller only if the current map's dictionary has
     * "gridXOrigin". In tracks or trails mode it zooms to the centre of the path bounds and
     * returns true; for example, bounds 100..300 by 50..150 give the point (200, 100).
     */
    @Override
    public boolean configureContext() {
        if (contextRestored) {
            return false;
        }
        markerRect = null;
        int mode = displayMode;
        if (mode == VMODE_LOCATE) {
            if (((Dictionary) maps.get(mapIndex)).get("gridXOrigin") != null) {
                LocationTracker.getInstance().mapController = this;
            } else {
                LocationTracker.getInstance().mapController = null;
            }
            setIndicatorVisibility();
        } else if (mode == VMODE_TRACKS || mode == VMODE_TRAILS) {
            // This branch is reached only in modes where onCreateView has allocated logPaths, so
            // only the slot for the current map can be null.
            if (logPaths[mapIndex] != null) {
                RectF rectF = new RectF();
                logPaths[mapIndex].computeBounds(rectF, true);
                MapView mapView = this.mapView;
                float left = rectF.left;
                float centerX = ((rectF.right - left) / 2) + left;
                float top = rectF.top;
                mapView.zoomToFraction(centerX, ((rectF.bottom - top) / 2) + top);
                return true;
            }
        }
        return false;
    }

    public void dataUpdated() {
        mapView.invalidate();
    }

    /**
     * Returns null when the current map has no path. The path box is padded by 10 and widened to
     * at least minSide on each axis; for example, a 1080 by 1920 view at density 3 gives minSide
     * 360, so a 100-wide box moves its left edge 130 to the left (clamped at 0) and becomes 360
     * wide. The box is then clipped to the map drawable.
     */
    public Bitmap imageAttachment() {
        if (logPaths[mapIndex] == null) {
            return null;
        }
        Drawable drawable = mapView.getDrawable();
        RectF rectF = new RectF();
        logPaths[mapIndex].computeBounds(rectF, false);
        rectF.inset(-10.0f, -10.0f);
        int width = mapView.getWidth() < mapView.getHeight() ? mapView.getWidth() : mapView.getHeight();
        // smallest side of the attachment, in unscaled map pixels
        float minSide = (int) (width / ResortApplication.density);
        if (rectF.width() < minSide) {
            rectF.left -= (minSide - rectF.width()) / 2.0f;
            if (rectF.left < 0.0f) {
                rectF.left = 0.0f;
            }
            rectF.right = rectF.left + minSide;
        }
        if (rectF.height() < minSide) {
            rectF.top -= (minSide - rectF.height()) / 2.0f;
            if (rectF.top < 0.0f) {
                rectF.top = 0.0f;
            }
            rectF.bottom = rectF.top + minSide;
        }
        rectF.intersect(0.0f, 0.0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // This replaces the view's image matrix with a pure translation, so the padded path box
        // lands at the bitmap's origin. The on-screen matrix is restored after drawing.
        Matrix savedMatrix = new Matrix(mapView.getImageMatrix());
        mapView.getImageMatrix().setTranslate(-rectF.left, -rectF.top);
        // The bitmap is exactly the size of the clipped box, in map-image pixels, and uses
        // RGB_565, which has no alpha channel.
        Bitmap createBitmap = Bitmap.createBitmap((int) (rectF.right - rectF.left), (int) (rectF.bottom - rectF.top), Bitmap.Config.RGB_565);
        mapView.draw(new Canvas(createBitmap));
        mapView.getImageMatrix().set(savedMatrix);
        return createBitmap;
    }

    /**
     * In tracks mode the track bitmap is rendered again on every map switch, because each map has
     * its own path in logPaths[index].
     */
    @Override
    public void loadMap(int index) {
        super.loadMap(index);
        if (displayMode == VMODE_TRACKS) {
            trackBitmap = TrackLogManager.INSTANCE.renderTrack(dayLog, index, logPaths[index]);
        }
    }

    @Override
    public int mapIndex() {
        return mapIndex;
    }

    /**
     * Adds up "trackDrop" for winter or "trackDistance" for summer over enabled runs only. For
     * example, three enabled runs of 300, 250 and 400 give "3 Runs (" plus the formatted 950 and
     * ")". dayLog must hold "logRuns".
     */
    public String messageBody() {
        JsonArray jsonArray = (JsonArray) dayLog.get("logRuns");
        String key = "trackDrop";
        String format = "%d Runs (%s).\n";
        if (ResortApplication.dataStore.summerSeason) {
            key = "trackDistance";
            format = "%d Tracks (%s).\n";
        }
        Iterator it = jsonArray.list.iterator();
        float total = 0.0f;
        int count = 0;
        while (it.hasNext()) {
            Dictionary run = (Dictionary) it.next();
            if (run.getBoolean("trackEnabled")) {
                count++;
                total += (float) ((CellSize) run.get(key)).doubleValue;
            }
        }
        return String.format(format, Integer.valueOf(count), DataUtils.formatDistance(total, true));
    }

    @Override
    public void newHeading(float heading) {
        // Adding northRotation makes the arrow angle relative to the map's orientation rather than
        // to true north.
        currentHeading = heading + northRotation();
        invalidateMarkerRect(markerRect);
    }

    /**
     * Acts only when logPaths is null, that is in locate mode. A fix is accepted when both map
     * coordinates are positive and either no map is locked or the fix is on the current map.
     * currentLocation is always updated at the end, whichever branch runs.
     */
    @Override
    public void newPoint(PointF pointF, int mapNumber, Location location) {
        if (logPaths == null) {
            if (pointF.x > 0.0f && pointF.y > 0.0f && (lockedMap < 0 || mapNumber == mapIndex)) {
                // A pending showMe request first switches to the map the fix falls on, so the
                // following check against mapIndex passes.
                if (showMe) {
                    setMap(mapNumber);
                }
                if (mapNumber == mapIndex) {
                    if (Float.isNaN(currentHeading)) {
                        markerImage = beadImage;
                    } else {
                        markerImage = headImage;
                    }
                    markerPoint = pointF;
                    if (location.getAccuracy() != currentLocation.getAccuracy() || showMe) {
                        float range = location.getAccuracy() * 2.0f;
                        if (range > 400.0f) {
                            range = 400.0f;
                        }
                        if (range < 75.0f) {
                            range = 75.0f;
                        }
                        new RectF(0.0f, 0.0f, range * horizontalPixelsPerMeter(), range * verticalPixelsPerMeter());
                    }
                    // When showMe is set, the map zooms to the fix and the request is cleared;
                    // otherwise keepInView is only given the marker rectangle.
                    if (showMe) {
                        mapView.zoomToFraction(pointF.x, pointF.y);
                        configureMarkerRect();
                        showMe = false;
                    } else {
                        configureMarkerRect();
                        mapView.keepInView(markerRect);
                    }
                } else {
                    // A fix that falls on a different map than the one shown hides the marker
                    // instead of drawing it in the wrong place.
                    markerRect = null;
                }
                // Any out-of-bounds alert is dismissed as soon as a usable fix arrives.
                activity.dismissFragment("BoundsAlert");
            } else if (activity.fragmentManager.findFragmentByTag("BoundsAlert") == null) {
                currentLocation = location;
                if (showMe) {
                    activity.showAlert(outOfBoundsAlert(), "BoundsAlert", true, true);
                }
            }
        }
        currentLocation = location;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting at the front of the queue makes the next replay step run ahead of other pending
        // main-thread messages.
        replayHandler.postAtFrontOfQueue(nextPathStep);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * maps is assigned before super.onCreate runs. A "lockedMap" number in the dictionary pins the
     * fragment to that map.
     */
    @Override
    public void onCreate(Bundle bundle) {
        maps = ResortApplication.dataStore.getMaps();
        super.onCreate(bundle);
        Dictionary dictionary = this.dictionary;
        if (dictionary != null && dictionary.get("lockedMap") != null) {
            setLockedMap(((JsonNumber) this.dictionary.get("lockedMap")).intValue());
        }
        displayMode = getArguments().getInt(ktrailMode, VMODE_LOCATE);
        beadImage = (BitmapDrawable) ResortApplication.resources.getDrawable(R.drawable.locationbead);
        headImage = (BitmapDrawable) ResortApplication.resources.getDrawable(R.drawable.locationarrow42x42);
        linePaint.setStyle(Paint.Style.STROKE);
        // A stroke of 20/3 scaled by density, rounded at joins and caps.
        linePaint.setStrokeWidth(ResortApplication.density * 6.6666665f);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The menu is replaced only when tracking is allowed. In locate mode it is built only for maps
     * with "gridXOrigin", that is maps that can place GPS fixes.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (activity.isTrackingAllowed()) {
            menu.clear();
            int mode = displayMode;
            if (mode == VMODE_LOCATE) {
                if (((Dictionary) maps.get(mapIndex)).get("gridXOrigin") != null) {
                    menuInflater.inflate(R.menu.trail_map_menu, menu);
                    if (menu instanceof MenuBuilder) {
                        ((MenuBuilder) menu).setGroupDividerEnabled(true);
                    } else {
                        menu.setGroupDividerEnabled(true);
                    }
                    if (!ResortApplication.dataStore.resortData.getBoolean("canStartTrackingFromMap")) {
                        menu.removeItem(R.id.stopTracksItem);
                    }
                    Menu subMenu = menu.findItem(R.id.shareItem).getSubMenu();
                    subMenu.findItem(R.id.noshareItem).setIcon(ResortApplication.tintedDrawable(R.drawable.ic_block_black_24dp, ResortApplication.instance.getColor(R.color.myWhite)));
                    // Each group membership becomes a checkable share item whose menu id is the
                    // group_id. The item whose id equals LocationTracker.savedIndex starts
                    // checked, so onOptionsItemSelected can recognise a second tap on it.
                    if (LeaderboardManager.getInstance().groupMemberships.list.size() > 0) {
                        Drawable tintedDrawable = ResortApplication.tintedDrawable(R.drawable.ic_perm_identity_black_24dp, ResortApplication.instance.getColor(R.color.myWhite));
                        int size = LeaderboardManager.getInstance().groupMemberships.list.size();
                        for (int index = 0; index < size; index++) {
                            Dictionary group = (Dictionary) LeaderboardManager.getInstance().groupMemberships.get(index);
                            String groupName = group.getString("group_name");
                            MenuItem add = subMenu.add(R.id.group_checkables, group.getInt("group_id"), 0, groupName);
                            add.setIcon(tintedDrawable);
                            if (group.getInt("group_id") == LocationTracker.getInstance().savedIndex) {
                                add.setChecked(true);
                            }
                        }
                    }
                    // The final true makes the group exclusive, so at most one group shows as
                    // checked.
                    subMenu.setGroupCheckable(R.id.group_checkables, true, true);
                    subMenu.setGroupDividerEnabled(true);
                }
            } else if (mode == VMODE_TRACKS) {
                menuInflater.inflate(R.menu.track_map_menu, menu);
            }
            activity.tintMenuIcons(menu, R.id.myLocationItem);
        }
    }

    /**
     * Tracks mode loads the cached log and starts on the first map that holds track points. Other
     * modes build the broadcast filter, and trails mode also builds its paths. loadMap comes last
     * because in tracks mode it needs logPaths to be filled.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        int mode = displayMode;
        if (mode == VMODE_TRACKS) {
            mapIndex = setDayLog(TrackLogManager.INSTANCE.getCachedLog(args.getString("logName")));
            // replayHandler runs on the main looper, so replay steps and animation callbacks share
            // the UI thread.
            replayRate = replayrates[AppPrefs.getIntFromString("pref_replayrate")];
            replayHandler = new Handler(Looper.getMainLooper());
        } else {
            if (mode == VMODE_TRAILS) {
                mapIndex = setTrailPaths(dictionary);
            }
            IntentFilter intentFilter = new IntentFilter();
            filter = intentFilter;
            intentFilter.addAction(ResortReport.trailsUpdatedAction);
            filter.addAction(LiftStatus.liftsUpdatedAction);
            filter.addAction(".appToForeground");
            filter.addAction(".appToBackground");
            filter.addAction(LeaderboardManager.groupMemberStatusChangedAction);
            filter.addAction(LeaderboardManager.leaderGroupsUpdatedAction);
        }
        // The popup is never enabled in the summer season; trackPopupEnabled decides whether
        // tracks mode is allowed besides locate mode.
        if (ResortApplication.trackPopupEnabled) {
            setPopupEnabled(!ResortApplication.dataStore.summerSeason && (displayMode == VMODE_LOCATE || displayMode == VMODE_TRACKS));
        } else {
            setPopupEnabled(!ResortApplication.dataStore.summerSeason && displayMode == VMODE_LOCATE);
        }
        loadMap(mapIndex);
        return onCreateView;
    }

    /**
     * The canvas is concatenated with the image matrix, so everything below is drawn in map-image
     * coordinates, and the final restore undoes it. In tracks mode the rendered bitmap is drawn,
     * then the bead is drawn through the replay animation's current transformation, and the marker
     * area is invalidated so that another frame follows while animation is non-null.
     */
    @Override
    public void onDelegateDraw(Canvas canvas) {
        Canvas canvas2;
        drawLocatableObjects();
        canvas.save();
        canvas.concat(mapView.getImageMatrix());
        int mode = displayMode;
        if (mode == VMODE_TRACKS) {
            Bitmap bitmap = trackBitmap;
            if (bitmap != null) {
                canvas2 = canvas;
                canvas2.drawBitmap(bitmap, 0.0f, 0.0f, null);
            } else {
                canvas2 = canvas;
            }
            if (animation != null) {
                animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
                canvas2.concat(mTransformation.getMatrix());
                beadImage.draw(canvas);
                invalidateMarkerRect(markerRect);
            }
        } else if (mode == VMODE_LOCATE) {
            // Trail and lift overlays are drawn in winter only; the location marker further down
            // is drawn in any season.
            if (!ResortApplication.dataStore.summerSeason) {
                boolean isHardwareAccelerated = canvas.isHardwareAccelerated();
                JsonArray jsonArray = ResortReport.getInstance().trailList;
                if (jsonArray != null) {
                    String pathKey = ResortReport.pathKeysPlus[mapIndex];
                    for (Object item : jsonArray.list) {
                        Dictionary trail = (Dictionary) item;
                        MapPath path = (MapPath) trail.get(pathKey);
                        if (path != null) {
                            Path path2 = path.path;

                            // quickReject is used only on canvases that are not hardware
                            // accelerated; on accelerated canvases every path is drawn.
                            boolean visible = isHardwareAccelerated || !canvas.quickReject(path2);

                            if (visible) {
                                JsonNode runStatus = trail.get("runStatus");

                                // A trail with no "runStatus" counts as open. Closed trails are
                                // drawn with the pattern paint only when showClosed is on, and
                                // open groomed trails only when showGroomed is on; kind 1 paths
                                // are stroked, the others filled.
                                if (runStatus != null && !((CellSize) runStatus).isTrue()) {
                                    if (showClosed) {
                                        canvas.drawPath(path2, ResortReport.patternPaint);
                                    }
                                } else if (trail.getBoolean("groomed") && showGroomed) {
                                    if (path.kind == 1) {
                                        canvas.drawPath(path2, ResortReport.strokePaint);
                                    } else {
                                        canvas.drawPath(path2, ResortReport.fillPaint);
                                    }
                                }
                            }
                        }
                    }
                }
                // Each lift badge is a circle of radius 8 dp scaled by maxZoom / currentZoom; for
                // example, density 2 and a factor of 3 give a radius of 48 image pixels.
                if (showLifts) {
                    float maxZoom = mapView.getMaxZoom() / mapView.getCurrentZoom();
                    float radius = maxZoom * 8.0f * ResortApplication.density;
                    Iterator it = LiftStatus.getInstance().liftsData.list.iterator();
                    while (it.hasNext()) {
                        Dictionary lift = (Dictionary) it.next();
                        // Lifts marked hidden, lifts not in the feed and lifts assigned to another
                        // map are skipped.
                        if (!lift.getBoolean("hidden") && lift.getBoolean("inFeed")) {
                            CellSize mapNumber = (CellSize) lift.get("map");
                            if (mapNumber != null && ((int) mapNumber.longValue) == mapIndex) {
                                JsonArray coordinates = (JsonArray) lift.get("coordinates");
                                if (coordinates != null) {
                                    PointF base = DataUtils.toPoint(coordinates.get(0));
                                    // The first coordinate anchors the badge, and a point without
                                    // positive coordinates is not drawn.
                                    if (base.x > 0.0f && base.y > 0.0f) {
                                        Rect rect = new Rect((int) (base.x - radius), (int) (base.y - radius), (int) (base.x + radius), (int) (base.y + radius));
                                        LiftStatus.getInstance().getClass();
                                        int status = lift.getInt("status");
                                        // The status value indexes iconColors directly, so it must
                                        // lie within that array. Statuses 0 to 5 each get a glyph,
                                        // and status 1 shows the wait time split over two lines
                                        // when one is given.
                                        int color = LiftStatus.iconColors[status];
                                        LabelDrawable layerDrawable = null;
                                        if (status == 1) {
                                            String waitTime = lift.getString("waitTime");
                                            if (waitTime != null) {
                                                layerDrawable = new LabelDrawable(waitTime.replace(" min", "\nmin"), 6.0f * maxZoom, color, rect);
                                            } else {
                                                layerDrawable = new LabelDrawable("\u2713", maxZoom * 8.0f, color, rect);
                                            }
                                        } else if (status == 0) {
                                            layerDrawable = new LabelDrawable("X", maxZoom * 8.0f, color, rect);
                                        } else if (status == 2) {
                                            layerDrawable = new LabelDrawable("||", maxZoom * 8.0f, color, rect);
                                        } else if (status == 5) {
                                            layerDrawable = new LabelDrawable("\u00bb", maxZoom * 8.0f, color, rect);
                                        } else if (status == 3) {
                                            layerDrawable = new LabelDrawable("\u23fb", maxZoom * 8.0f, color, rect);
                                        } else if (status == 4) {
                                            layerDrawable = new LabelDrawable("?", maxZoom * 8.0f, color, rect);
                                        }
                                        // An oval with a fixed fill and a stroke in the status
                                        // colour, 3 scaled by the zoom factor, is stacked under
                                        // the glyph.
                                        GradientDrawable gradientDrawable = new GradientDrawable();
                                        gradientDrawable.setBounds(rect);
                                        gradientDrawable.setShape(GradientDrawable.OVAL);
                                        gradientDrawable.setColor(-570425345);
                                        gradientDrawable.setStroke((int) (3.0f * maxZoom), color);
                                        new LayerDrawable(new Drawable[]{gradientDrawable, layerDrawable}).draw(canvas);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // configureMarkerRect runs on every draw so the marker keeps its on-screen size as the
            // zoom changes. The rotation is applied only to the arrow image, and the outer restore
            // undoes it.
            if (markerRect != null) {
                configureMarkerRect();
                if (markerImage == headImage) {
                    canvas.rotate(currentHeading, markerRect.centerX(), markerRect.centerY());
                }
                markerImage.draw(canvas);
            }
        } else if (mode == VMODE_TRAILS && logPaths[mapIndex] != null) {
            // The layer is the path bounds grown by 18 on each side, so the stroke stays inside
            // the offscreen layer. Stroke and fill are composited through outlinePaint when the
            // layer is restored.
            logPaths[mapIndex].computeBounds(outlineBounds, true);
            outlineBounds.inset(-18.0f, -18.0f);
            canvas.saveLayer(outlineBounds, outlinePaint);
            // A dictionary with "rect" gets the rectangle paints, and any other path gets the path
            // paints.
            if (dictionary.map.containsKey("rect")) {
                canvas.drawPath(logPaths[mapIndex], MapFragment2.rectPaintStroke);
                canvas.drawPath(logPaths[mapIndex], MapFragment2.rectPaintFill);
            } else {
                canvas.drawPath(logPaths[mapIndex], MapFragment2.pathPaintStroke);
                canvas.drawPath(logPaths[mapIndex], MapFragment2.pathPaintFill);
            }
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View view) {
        showPopup();
        return true;
    }

    /**
     * Tapping the share group that is already selected passes 0 to selectIndex, which clears the
     * selection; any other group id is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int mode;
        int itemId = menuItem.getItemId();
        int groupId = menuItem.getGroupId();
        if (groupId == R.id.group_checkables) {
            if (itemId >= 0) {
                if (itemId == LocationTracker.getInstance().savedIndex) {
                    LocationTracker.getInstance().selectIndex(0);
                } else {
                    LocationTracker.getInstance().selectIndex(itemId);
                }
            }
            return true;
        } else if (groupId == R.id.groupsItem) {
            GroupsController groupsController = new GroupsController();
            groupsController.args.putString("pageTitle", "Location Sharing");
            groupsController.sharingMode = true;
            activity.showFragmentWithTitle(groupsController, "User & Group Settings");
            return true;
        } else if (itemId == R.id.myLocationItem) {
            // The location item needs LocationTracker to hold a map controller, which
            // configureContext sets only for maps with "gridXOrigin".
            if (LocationTracker.getInstance().mapController == null) {
                ResortApplication.showWarnAlert("Cannot Show Your Location", "Location service is not available for this map");
            } else if (itemId == R.id.myLocationItem) {
                LocationTracker.getInstance().updateTrackingMode(1);
                showMe = true;
            }
            return true;
        } else if (itemId == R.id.stopTracksItem) {
            // The new tracking mode depends on bit 4: 20 is used when it is set and 4 when it is
            // clear. If bit 4 is clear after the update, a Resume or Stop confirmation is shown.
            if ((LocationTracker.getInstance().trackingMode & 4) != 0) {
                mode = 20;
            } else {
                mode = 4;
            }
            LocationTracker.getInstance().updateTrackingMode(mode);
            if ((LocationTracker.getInstance().trackingMode & 4) == 0) {
                ResortApplication.showConfirmAlert("Tracking is Suspended", null, "Resume", "Stop", LocationTracker.restoreGpsAction, LocationTracker.stopLoggingAction);
            }
            return true;
        } else if (itemId == R.id.shareMemosItem) {
            // The snapshot is written as a PNG named after the resort and log date in the cache
            // directory and exposed through the app's FileProvider. If writing fails, uri stays
            // null and the text and subject are still shared.
            String name = ResortApplication.resortName + " tracks " + TrackLogManager.logDateLabel(dayLog);
            Bitmap bitmap = imageAttachment();
            Uri uri = null;
            try {
                File file = new File(ResortApplication.appContext.getCacheDir(), name + ".png");
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
                uri = FileProvider.getUriForFile(ResortApplication.appContext, ResortApplication.resourcePackage + ".fileprovider", file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(1);
            intent.putExtra("android.intent.extra.SUBJECT", TrackLogManager.logDateLabel(dayLog) + " Tracks from " + ResortApplication.resortName);
            intent.putExtra("android.intent.extra.TEXT", messageBody());
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", uri);
            activity.startActivity(Intent.createChooser(intent, "Share Tracks from " + ResortApplication.resortName));
            // Any replay step still pending is cancelled when the share sheet opens.
            replayHandler.removeCallbacks(nextPathStep);
            return true;
        } else if (itemId == R.id.playTrackItem) {
            // Replay starts again from the first point of the first run on the current map, after
            // any step still queued is cancelled.
            replayTrackIndex = 0;
            replayTrackPoint = 0;
            replayHandler.removeCallbacks(nextPathStep);
            updatePath();
            ResortApplication.logScreenView("Activity", "Tracks: Replay");
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Whether bit 2 of the tracking mode is set is saved as "mapTracking", which onResume uses to
     * restore mode 2 and re-centre on the next fix. The mode is then changed to 18 while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        if (displayMode == VMODE_LOCATE) {
            suspendFollowing();
            AppPrefs.putBool("mapTracking", (LocationTracker.getInstance().trackingMode & 2) != 0);
            LocationTracker.getInstance().updateTrackingMode(18);
        }
        super.onPause();
    }

    /**
     * Active items are tinted with a fixed colour and inactive ones with the data store's tint.
     * Share is active while a group membership is current, location while bit 1 is set, and
     * stop-tracks while bit 4 is set.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setItemActive(menu.findItem(R.id.shareItem), LeaderboardManager.getInstance().currentGroupMembership != null);
        setItemActive(menu.findItem(R.id.myLocationItem), (LocationTracker.getInstance().trackingMode & 1) > 0);
        setItemActive(menu.findItem(R.id.stopTracksItem), (LocationTracker.getInstance().trackingMode & 4) > 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (displayMode == VMODE_LOCATE) {
            resumeFollowing();
            if (AppPrefs.getBool("mapTracking")) {
                LocationTracker.getInstance().updateTrackingMode(2);
                showMe = true;
            }
        }
    }

    /**
     * In locate and trails mode this registers the receiver, reloads the three overlay flags and
     * refreshes trail and lift data. Group memberships are fetched again when none have been
     * fetched yet or the last fetch is more than an hour old (3600000 ms).
     */
    @Override
    public void onStart() {
        super.onStart();
        int mode = displayMode;
        if (mode == VMODE_LOCATE || mode == VMODE_TRAILS) {
            ResortApplication.eventBus.registerReceiver(receiver, filter);
            showGroomed = AppPrefs.getBool("showGroomed");
            showClosed = AppPrefs.getBool("showClosed");
            showLifts = AppPrefs.getBool("showClosedLifts");
            ResortReport.getInstance().refreshIfStale(false);
            LiftStatus.getInstance().refresh(false);
            LeaderboardManager leaderboardManager = LeaderboardManager.getInstance();
            if (leaderboardManager.lastLeaderboardDate == null || System.currentTimeMillis() > leaderboardManager.lastLeaderboardDate.getTime() + 3600000) {
                leaderboardManager.fetchGroupMemberships(null);
            }
            // In locate mode, in winter and only while this fragment is visible, the stored
            // "trailmapNoteDate" is checked with DataUtils.isSameDay. When that check fails the
            // help popup is shown and the date is saved again; otherwise the trail update time is
            // toasted.
            if (displayMode == VMODE_LOCATE && !ResortApplication.dataStore.summerSeason && activity.getVisibleFragment() == this) {
                if (!DataUtils.isSameDay(null, AppPrefs.getDate("trailmapNoteDate"))) {
                    showPopup();
                    AppPrefs.putDate("trailmapNoteDate", null);
                } else {
                    ResortReport instance = ResortReport.getInstance();
                    String message = null;
                    // The toast appears only when there is an update date and at least five
                    // minutes (300000 ms) have passed since the last one; lastToastTime lives on
                    // the shared ResortReport, so the limit holds across map instances.
                    if (instance.updatedDate != null && System.currentTimeMillis() > instance.lastToastTime + 300000) {
                        instance.lastToastTime = System.currentTimeMillis();
                        message = NameBuilder.concat("Trail status last updated\n", DataUtils.formatDate(instance.updatedDate));
                    }
                    if (message != null) {
                        Toast makeText = Toast.makeText(activity, message, 1);
                        makeText.setGravity(17, 0, 0);
                        makeText.show();
                    }
                }
            }
        } else if (ResortApplication.trackPopupEnabled && mode == VMODE_TRACKS && !ResortApplication.dataStore.summerSeason && !DataUtils.isSameDay(null, AppPrefs.getDate("trailmapTrackDate"))) {
            showPopup();
            AppPrefs.putDate("trailmapTrackDate", null);
        }
        // The exact class check keeps subclasses from logging this screen name.
        if (getClass() == MapScrollViewController.class) {
            ResortApplication.logScreenView("Map", "Trail Map" + astrings[displayMode]);
        }
    }

    /**
     * Unregisters only in the modes in which onStart registered.
     */
    @Override
    public void onStop() {
        int mode = displayMode;
        if (mode == VMODE_LOCATE || mode == VMODE_TRAILS) {
            ResortApplication.eventBus.unregisterReceiver(receiver);
        }
        super.onStop();
    }

    /**
     * Shows the last location's latitude and longitude to five decimals. Clearing showMe keeps
     * newPoint from asking for this alert again until a new request is made.
     */
    public AlertDialog outOfBoundsAlert() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.AppAlertTheme);
        AlertDialog.Builder title = alertBuilder.setTitle(activity.getString(ResortApplication.dataStore.summerSeason ? R.string.compass : R.string.gps));
        title.setIcon(R.drawable.ic_info_outline_black_24dp);
        String format = String.format("Latitude: %.5f\nLongitude: %.5f", Double.valueOf(currentLocation.getLatitude()), Double.valueOf(currentLocation.getLongitude()));
        title.setMessage(format);
        title.setPositiveButton("OK", new LeaderboardDialogClickListener(6));
        title.setNegativeButton("Map", new DialogClickListener(this, 0));
        showMe = false;
        return alertBuilder.create();
    }

    /**
     * When neither of the two low mode bits is set, the marker's screen area is invalidated and
     * markerRect is cleared, so the next draw leaves it out.
     */
    @Override
    public void runModeChanged(int newMode, int oldMode) {
        activity.invalidateOptionsMenu();
        if ((newMode & 3) == 0) {
            invalidateMarkerRect(markerRect);
            markerRect = null;
        }
    }

    /**
     * For each map (at most six) and each enabled run, this converts the log points from
     * trackStartPoint to trackEndPoint, both ends included, to map coordinates and keeps those
     * with positive x and y. It returns the first map that received any point, or 0. When
     * "logRuns" is present, "logPoints" must be present too.
     */
    public int setDayLog(Dictionary dictionary) {
        JsonArray jsonArray = (JsonArray) dictionary.get("logRuns");
        dayLog = dictionary;
        logPaths = new Path[6];
        logTracks = new JsonArray[6];
        if (jsonArray != null) {
            ArrayList arrayList = jsonArray.list;
            ArrayList arrayList2 = ((JsonArray) dictionary.get("logPoints")).list;
            int firstMap = -1;
            PointBuffer pointBuffer = new PointBuffer();
            int size = maps.list.size();
            for (int mapNumber = 0; mapNumber < size && mapNumber < 6; mapNumber++) {
                for (Object item : arrayList) {
                    Dictionary run = (Dictionary) item;
                    if (run.getBoolean("trackEnabled")) {
                        int start = (int) ((CellSize) run.get("trackStartPoint")).longValue;
                        int end = (int) ((CellSize) run.get("trackEndPoint")).longValue;
                        int pointCount = 0;
                        while (start <= end) {
                            ImageData imageData = (ImageData) arrayList2.get(start);
                            pointBuffer.load(imageData);
                            PointF point = ResortApplication.dataStore.sampleGrid(pointBuffer.coordinate, mapNumber);
                            float x = point.x;
                            if (x > 0.0f) {
                                float y = point.y;
                                if (y > 0.0f) {
                                    // The first on-map point of a run marks its start with a small
                                    // circle and a moveTo and opens a new point list in logTracks;
                                    // later points on that map are joined with lineTo.
                                    if (pointCount == 0 && logPaths[mapNumber] == null) {
                                        logPaths[mapNumber] = new Path();
                                        logTracks[mapNumber] = new JsonArray(arrayList.size());
                                        if (firstMap < 0) {
                                            firstMap = mapNumber;
                                        }
                                    }
                                    // pointCount counts only on-map points, so points that fall
                                    // off the map in the middle of a run are skipped and the line
                                    // joins across them. For example, with points 10 to 14 and 11
                                    // off the map, the path circles 10 and then draws lines to 12,
                                    // 13 and 14.
                                    if (pointCount == 0) {
                                        logPaths[mapNumber].addCircle(point.x, point.y, 20.0f / 3.0f, Path.Direction.CW);
                                        logPaths[mapNumber].moveTo(point.x, point.y);
                                        logTracks[mapNumber].add(new JsonArray(run.map.size()));
                                    } else {
                                        logPaths[mapNumber].lineTo(x, y);
                                    }
                                    JsonArray tracks = logTracks[mapNumber];
                                    ((JsonArray) tracks.last()).add(imageData);
                                    pointCount++;
                                }
                            }
                            start++;
                        }
                    }
                }
            }
            if (firstMap >= 0) {
                return firstMap;
            }
            return 0;
        }
        return 0;
    }

    /**
     * While a controller is attached and either of the two low tracking bits is set, the marker is
     * hidden if the current location samples to (0, 0) on the map shown.
     */
    public void setIndicatorVisibility() {
        if (LocationTracker.getInstance().mapController != null && (LocationTracker.getInstance().trackingMode & 3) > 0) {
            PointF point = ResortApplication.dataStore.sampleGrid(new Coordinate(currentLocation), mapIndex);
            if (point.x == 0.0f && point.y == 0.0f) {
                markerRect = null;
            }
        }
    }

    /**
     * A missing menu item is ignored; the tint is applied with SRC_ATOP, so it colours only the
     * icon's existing pixels.
     */
    public void setItemActive(MenuItem menuItem, boolean active) {
        if (menuItem != null) {
            int color;
            Drawable icon = menuItem.getIcon();
            if (active) {
                color = -16711936;
            } else {
                color = ResortApplication.dataStore.tintColor;
            }
            icon.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        }
    }

    /**
     * For each map the path text is read under pathKeys, and a MapPath already stored under
     * pathKeysPlus is preferred. Otherwise text with colons becomes a multi-point path, and single
     * text other than "{0,0}" becomes a point path, provided its x is not 0. With no path text, a
     * "rect" applies only to the map named by "map".
     */
    public int setTrailPaths(Dictionary dictionary) {
        logPaths = new Path[6];
        int firstMap = -1;
        if (dictionary != null) {
            int size = maps.list.size();
            for (int mapNumber = 0; mapNumber < size && mapNumber < 6; mapNumber++) {
                String pathText = dictionary.getString(ResortReport.pathKeys[mapNumber]);
                MapPath mapPath;
                if (pathText != null) {
                    mapPath = (MapPath) dictionary.get(ResortReport.pathKeysPlus[mapNumber]);
                    if (mapPath == null) {
                        String[] split = pathText.split(":");
                        if (split.length > 1) {
                            mapPath = new MapPath(split);
                        } else if (!"{0,0}".equals(pathText)) {
                            PointF point = DataUtils.parsePoint(split[0]);
                            if (point.x != 0.0f) {
                                mapPath = new MapPath(point);
                            }
                        }
                    }
                } else if (dictionary.map.containsKey("map") && dictionary.getInt("map") == mapNumber) {
                    RectF rect = DataUtils.parseRect(dictionary.getString("rect"));
                    if (rect != null) {
                        mapPath = new MapPath(rect);
                    } else {
                        mapPath = null;
                    }
                } else {
                    mapPath = null;
                }
                if (mapPath != null) {
                    logPaths[mapNumber] = mapPath.path;
                    if (firstMap < 0) {
                        firstMap = mapNumber;
                    }
                }
            }
        }
        // A result of -1, meaning no map had a path, becomes 0, and so does 0, so the caller
        // always gets a valid index.
        return firstMap > 0 ? firstMap : 0;
    }

    /**
     * Lift hit-testing runs only in locate mode, with an empty back stack, with a single map or a
     * visible bottom bar, and with lift reports enabled. It picks the lift whose line passes
     * nearest the touch, within 25 image pixels, and opens its report; super.touched runs in every
     * case.
     */
    @Override
    public void touched(MotionEvent motionEvent, PointF pointF) {
        RectF rectF;
        if (displayMode == VMODE_LOCATE && activity.fragmentManager.getBackStackEntryCount() == 0 && (maps.list.size() == 1 || bottomBar.getVisibility() == View.VISIBLE) && ResortApplication.dataStore.liftReportsEnabled) {
            Dictionary nearestLift = null;
            Iterator it = LiftStatus.getInstance().liftsData.list.iterator();
            while (it.hasNext()) {
                Dictionary lift = (Dictionary) it.next();
                CellSize mapNumber = (CellSize) lift.get("map");
                if (mapNumber != null && ((int) mapNumber.longValue) == mapIndex) {
                    JsonArray coordinates = (JsonArray) lift.get("coordinates");
                    if (coordinates != null) {
                        double nearest = Double.MAX_VALUE;
                        // Each lift must have at least two coordinates, because the loop always
                        // reads indexes index and index + 1.
                        int index = 0;
                        // walk each segment between consecutive coordinates
                        while (true) {
                            int next = index + 1;
                            PointF start = DataUtils.toPoint(coordinates.get(index));
                            PointF end = DataUtils.toPoint(coordinates.get(next));
                            // The segment's box is sorted and padded by 25 as a cheap filter
                            // before the exact distance. For example, the segment
                            // (100,100)-(200,100) gives the box 75..225 by 75..125; a touch at
                            // (150,110) lies inside it, at distance 10, so it counts.
                            if (start.x < end.x) {
                                rectF = new RectF(start.x, end.y, end.x, start.y);
                            } else {
                                rectF = new RectF(end.x, end.y, start.x, start.y);
                            }
                            rectF.sort();
                            rectF.inset(-25.0f, -25.0f);
                            if (rectF.contains(pointF.x, pointF.y)) {
                                double distance = DataUtils.distanceToSegment(start, end, pointF);
                                if (distance < 25.0d && distance < nearest) {
                                    nearestLift = lift;
                                    nearest = distance;
                                }
                            }
                            // The loop stops after the pair that ends at the last coordinate.
                            if (index + 2 >= coordinates.list.size()) {
                                break;
                            }
                            index = next;
                        }
                    }
                }
            }
            if (nearestLift != null) {
                new LiftReportDialog(activity, nearestLift);
            }
        }
        super.touched(motionEvent, pointF);
    }

    /**
     * Users with a mapIndex of 0 or more get a callout, and the others are removed from the map
     * and collected as off the map. A known user's callout moves only if the new "updated_at"
     * string does not sort before the stored one, so updates arriving out of order are logged and
     * ignored.
     */
    @Override
    public void updateFollowedUsers(JsonArray jsonArray) {
        CalloutView.layoutMode = 1;
        JsonArray offMap = new JsonArray(jsonArray.list.size());
        Iterator it = jsonArray.list.iterator();
        while (it.hasNext()) {
            Dictionary user = (Dictionary) it.next();
            HashMap locatableObjectForUser = locatableObjectForUser(user);
            LocationData locationData = (LocationData) user.get("rect");
            if (locationData.mapIndex >= 0) {
                Date updated = IsoDates.parseIsoDate(user.getString("updated_at"));
                // The age is measured in whole five-minute steps. An update 30 minutes old gives
                // 6, which is more than 5 and takes the first colour, while one 29 minutes old
                // gives 5 and takes the second.
                int color = (System.currentTimeMillis() - updated.getTime()) / 300000 > 5 ? -1753049 : -16777216;
                if (locatableObjectForUser != null) {
                    if (((Dictionary) locatableObjectForUser.get("uDic")).getString("updated_at").compareTo(user.getString("updated_at")) <= 0) {
                        CalloutView calloutView = (CalloutView) locatableObjectForUser.get("cview");
                        PointF point = locationData.point;
                        PointF viewPoint = calloutView.mapView.toViewPoint(point.x, point.y);
                        float paddingLeft = (viewPoint.x - calloutView.anchorX) + calloutView.contentView.getPaddingLeft();
                        float paddingTop = (viewPoint.y - calloutView.anchorY) + calloutView.contentView.getPaddingTop();
                        calloutView.animate().x(paddingLeft).y(paddingTop);
                        calloutView.setTitleColor(color);
                        locatableObjectForUser.put("uDic", user);
                    } else {
                        Log.e("Tag", "Bad Update: " + user.getString("updated_at") + " before " + ((Dictionary) locatableObjectForUser.get("uDic")).getString("updated_at"));
                    }
                } else {
                    addLocatableObjectForUser(user);
                    // Only the first new callout after following begins moves the map: it switches
                    // to that user's map, zooms to the user and clears the flag.
                    if (needScrollToFriend) {
                        setMap(locationData.mapIndex);
                        mapView.zoomToFraction(locationData.point.x, locationData.point.y);
                        needScrollToFriend = false;
                    }
                }
            } else {
                if (locatableObjectForUser != null) {
                    removeLocatableObject(locatableObjectForUser);
                }
                offMap.add(user);
            }
        }
        // Callouts whose names are absent from the new list are removed. The loop runs backwards
        // so removing an entry does not skip the next one.
        for (int index = calloutList.size() - 1; index >= 0; index--) {
            HashMap callout = calloutList.get(index);
            String name = ((Dictionary) callout.get("uDic")).getString("name");
            Iterator it2 = jsonArray.list.iterator();
            boolean found = false;
            while (true) {
                if (it2.hasNext()) {
                    if (((Dictionary) it2.next()).getString("name").equals(name)) {
                        found = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!found) {
                removeLocatableObject(callout);
            }
        }
        if (this == activity.getVisibleFragment()) {
            int size = offMap.list.size();
            if (size > 0) {
                int counter = toastCounter;
                toastCounter = counter + 1;
                // The toast names at most six off-map users and adds an ellipsis when there are
                // more; a single user gets the singular wording.
                if (counter % 2 == 0) {
                    StringBuilder sb = new StringBuilder();
                    if (size > 1) {
                        int index = 0;
                        while (index < 6 && index < size) {
                            if (index > 0) {
                                sb.append(", ");
                            }
                            sb.append(offMap.getDictionary(index).getString("name"));
                            index++;
                        }
                        if (index < size) {
                            sb.append("…");
                        }
                        sb.append(" are off the map.");
                    } else {
                        sb.append(offMap.getDictionary(0).getString("name") + " is off the map");
                    }
                    ResortApplication.showToast(0, sb.toString());
                }
            }
        }
        mapView.invalidate();
    }

    /**
     * Existing callouts are cleared first. A nonzero savedIndex registers this controller and asks
     * for a scroll to the first friend; zero drops any pending list and detaches.
     */
    public void updateFollowingState() {
        clearLocatableObjects();
        if (LocationTracker.getInstance().savedIndex != 0) {
            LeaderboardManager.getInstance().setMapController(this);
            needScrollToFriend = true;
        } else {
            LeaderboardManager.getInstance().pendingList = null;
            LeaderboardManager.getInstance().setMapController(null);
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * Each call plays one point of the current run on the current map. The first point overall
     * zooms to it and becomes prevPoint. The bead is placed at prevPoint and a TranslateAnimation
     * moves it by the offset to the new point; the animation listener schedules the next step when
     * it ends.
     */
    public void updatePath() {
        JsonArray tracks = logTracks[mapIndex];
        if (tracks != null && replayTrackIndex < tracks.list.size()) {
            JsonArray jsonArray = (JsonArray) logTracks[mapIndex].get(replayTrackIndex);
            PointBuffer pointBuffer = new PointBuffer();
            if (replayTrackPoint < jsonArray.list.size()) {
                pointBuffer.load((ImageData) jsonArray.get(replayTrackPoint));
                PointF point = ResortApplication.dataStore.sampleGrid(pointBuffer.coordinate, mapIndex);
                if (replayTrackIndex == 0 && replayTrackPoint == 0) {
                    mapView.zoomToFraction(point.x, point.y);
                    prevPoint = point;
                }
                // The first point of each run gets a fixed 2 seconds, not divided by the rate. A
                // later point uses the recorded gap, replaced by 20 when it is above 20 or
                // negative, divided by replayRate; for example, an 8 second gap at rate 10 gives
                // 0.8 s. For run 2 onwards, prevPoint is still the previous run's last point, so
                // the bead crosses to the new run's start.
                double d = 2.0d;
                if (replayTrackPoint != 0) {
                    d = pointBuffer.time - replayTrackTime;
                    if (d > 20.0d || d < 0.0d) {
                        d = 20.0d;
                    }
                    d /= replayRate;
                }
                replayTrackPoint++;
                // Unlike configureMarkerRect, the bead's bounds here use its intrinsic size
                // without the zoom factor.
                float intrinsicWidth = beadImage.getIntrinsicWidth() / 2.0f;
                float intrinsicHeight = beadImage.getIntrinsicHeight() / 2.0f;
                beadImage.setBounds(new Rect((int) (prevPoint.x - intrinsicWidth), (int) (prevPoint.y - intrinsicHeight), (int) (prevPoint.x + intrinsicWidth), (int) (prevPoint.y + intrinsicHeight)));
                markerRect = new RectF(prevPoint.x - intrinsicWidth, prevPoint.y - intrinsicHeight, prevPoint.x + intrinsicWidth, prevPoint.y + intrinsicHeight);
                mapView.keepInView(markerRect);
                animation = new TranslateAnimation(0.0f, point.x - prevPoint.x, 0.0f, point.y - prevPoint.y);
                animation.setDuration((long) (d * 1000.0d));
                animation.initialize(20, 20, mapView.getWidth(), mapView.getWidth());
                animation.setAnimationListener(this);
                animation.startNow();
                prevPoint = point;
                replayTrackTime = pointBuffer.time;
                return;
            }
            // When a run's points are used up, the next run starts after 500 ms. Once
            // replayTrackIndex passes the last run, animation is set to null and onDelegateDraw
            // stops drawing the bead.
            replayTrackIndex++;
            replayTrackPoint = 0;
            replayHandler.removeCallbacks(nextPathStep);
            replayHandler.postDelayed(nextPathStep, 500L);
            return;
        }
        animation = null;
    }

    /**
     * In mode 3 (VMODE_TRACKS) only the log file name derived from "logDate" is stored in the
     * arguments, and onCreateView loads the cached log by that name. Other modes keep a reference
     * to the given dictionary.
     */
    public static MapScrollViewController newInstance(Dictionary dictionary, int mode) {
        MapScrollViewController mapScrollViewController = new MapScrollViewController();
        mapScrollViewController.args.putBoolean("rotatable", true);
        mapScrollViewController.args.putInt("trailMode", mode);
        if (mode == 3) {
            mapScrollViewController.args.putString("logName", TrackLogManager.logFileName(dictionary.getDate("logDate")));
        } else {
            mapScrollViewController.dictionary = dictionary;
        }
        mapScrollViewController.kMapIndexType = "trailMapIndex";
        mapScrollViewController.kMapContextType = "trailContext";
        return mapScrollViewController;
    }
}
