/*
 * Singleton that turns GPS fixes and orientation events into map updates, track recording, lift
 * wait detection and sharing, all driven by the trackingMode bit set. updateTrackingMode is the
 * single switch: it checks availability, starts or stops LocationService, posts or removes the
 * handler tasks and tells mapController of the mode change. onLocationChanged filters each fix,
 * maps it onto the resort grid and, while tracking, appends a six-double point to trackPath, while
 * also watching for a dwell near a lift and reporting its exit. saveTrack and beginNewTrack
 * persist trackPath per day. Low battery or a lost GPS provider reach notifySuspended, which stops
 * or suspends the active modes and alerts the user.
 */
package app.lifts;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.sync.CloudSync;
import geo.Coordinate;
import geo.LocationData;
import geo.PointBuffer;
import app.home.DialogCancelListener;
import app.touch.Dispatcher2;
import model.CellSize;
import model.DateFormats;
import model.Dictionary;
import model.ImageData;
import model.JsonArray;
import app.receivers.MultiActionReceiver;

import com.welriria.apis.MapScrollViewController;
import com.welriria.app.LocationService;
import com.welriria.app.R;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton that handles location tracking: GPS position updates, the
 * tracking mode state machine, location sharing, compass heading and battery checks.
 */
public final class LocationTracker implements SensorEventListener, LocationListener {

	/**
	 * Seconds of stillness before tracking is suspended, indexed by the pref_suspend setting; for
	 * example index 2 gives 3600 s, shown as "60 min", and the trailing 0 selects the no-suspend
	 * message.
	 */
	public static final int[] suspendDelays = {15 * 60, 30 * 60, 60 * 60, 90 * 60, 0};
	/**
	 * Minimum battery fraction for tracking or sharing, indexed by pref_stoplogs; index 0 gives 0,
	 * so checkBatteryLevel never fires for a non-negative level.
	 */
	public static final float[] batteryThresholds = {0.f, 0.1f, 0.2f, 0.3f, 0.4f};

	public static LocationTracker instance = null;

	/**
	 * The constructor reads appContext, dataStore.resortData and preferences, so the first call
	 * must come after ResortApplication has set them up.
	 */
	public static LocationTracker getInstance() {
		if (instance == null)
			instance = new LocationTracker();
		return instance;
	}

	/**
	 * restoreGpsAction and stopLoggingAction are the button actions wired into the status alerts
	 * by showStatusAlert.
	 */
	public static final String loggingChangedAction = ResortApplication.resourcePackage + ".loggingChanged";
	public static final String restoreGpsAction = ResortApplication.resourcePackage + ".restoreGPS";
	public static final String startLoggingAction = ResortApplication.resourcePackage + ".startLogging";
	public static final String stopLoggingAction = ResortApplication.resourcePackage + ".stopLogging";
	public static final String manageLoggingAction = ResortApplication.resourcePackage + ".manageLogging";

	public final LocationManager locationManager;
	public final SensorManager sensorManager;
	/**
	 * Scratch buffer reused to decode stored track points while the lift dwell is being computed.
	 */
	public final PointBuffer pointBuilder = new PointBuffer();

	/**
	 * minAltitude and maxAltitude come from the resort floor and ceiling and bound which fixes are
	 * recorded; baseAltitude is the altitude at which the current lift was entered.
	 */
	public double minAltitude, maxAltitude, baseAltitude;

	public long lastFixTime, lastUpdateTime;
	public Location previousLocation;
	public MapScrollViewController mapController;
	public int mapIndex;
	public final Handler handler;
	public Dictionary currentLift;
	/**
	 * Size of trackPath when tracking last started; a dwell walk that reaches below it gets lower
	 * confidence.
	 */
	public int startPointCount;
	public Coordinate lastGeo;
	public PointF lastPoint;
	/**
	 * batteryLevel starts at full so no suspension happens before a battery broadcast reports the
	 * real level.
	 */
	public float minBatteryLevel, batteryLevel = 1;
	public int trackingMode;
	/**
	 * Mode bits taken away by suspendTracking; cleared whenever a mode is turned on again.
	 */
	public int suspendFlags;
	public Display display;
	public int selectedIndex;
	/**
	 * savedIndex is the group being shared; suspendedIndex keeps it across a suspension, because
	 * turning sharing off resets savedIndex to 0.
	 */
	public int savedIndex, suspendedIndex;
	public boolean sensorRegistered;
	/**
	 * pendingMode holds the flags requested while the fine-location permission prompt is shown.
	 */
	public int pendingMode, pendingCount;
	public LocationListener pendingListener;
	/**
	 * End of the day on which trackStart falls; a fix later than this starts a new day's track.
	 */
	public Date nextSaveTime;
	public Date trackStart;
	public JsonArray trackPath;
	public Location lastLocation;
	public final ShortcutInfoCompat startShortcut, resumeShortcut, stopShortcut;

	public LocationTracker() {
		// One receiver serves both the battery-changed and power-save-mode broadcasts registered
		// below.
		MultiActionReceiver receiver = new MultiActionReceiver(this, 15);
		locationManager = (LocationManager) ResortApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
		sensorManager = (SensorManager) ResortApplication.appContext.getSystemService(Context.SENSOR_SERVICE);
		lastGeo = new Coordinate();
		// display stays null without an activity, and onSensorChanged then ignores all heading
		// events.
		if (ResortApplication.currentActivity != null)
			display = ((WindowManager) ResortApplication.currentActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		handler = new Handler(Looper.getMainLooper());

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
		ResortApplication.appContext.registerReceiver(receiver, filter);
		// The stored pref_stoplogs value must lie in 0 to 4, the bounds of batteryThresholds.
		int delayIndex = AppPrefs.getIntFromString("pref_stoplogs");
		minBatteryLevel = batteryThresholds[delayIndex];
		checkBatteryLevel();

		if (ResortApplication.waitTimesEnabled) {
			WaitTimeReporter reporter = WaitTimeReporter.INSTANCE;
		}

		String scheme = ResortApplication.stringByName("app_urlScheme");
		// The start and resume shortcuts open the same start_tracking URL and differ only in label
		// and id.
		Intent[] intent = new Intent[]{new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://shortcut/start_tracking"))};
		// build() checks for a non-empty label and an intent.
		startShortcut = new ShortcutInfoCompat.Builder(ResortApplication.appContext, "id2")
				.setShortLabel("Start Tracking")
				.setIcon(IconCompat.createWithResource(ResortApplication.appContext, R.drawable.btn_compass))
				.setIntents(intent)
				.build();
		resumeShortcut = new ShortcutInfoCompat.Builder(ResortApplication.appContext, "id3")
				.setShortLabel("Resume Tracking")
				.setIcon(IconCompat.createWithResource(ResortApplication.appContext, R.drawable.btn_compass))
				.setIntents(new Intent[]{new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://shortcut/start_tracking"))})
				.build();
		stopShortcut = new ShortcutInfoCompat.Builder(ResortApplication.appContext, "id4")
				.setShortLabel("Stop Tracking")
				.setIcon(IconCompat.createWithResource(ResortApplication.appContext, R.drawable.btn_stop))
				.setIntents(new Intent[]{new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://shortcut/stop_tracking"))})
				.build();
		// The resort data must hold CellSize values under floor and ceiling, or these casts fail.
		minAltitude = ((CellSize) ResortApplication.dataStore.resortData.get("floor")).value;
		maxAltitude = ((CellSize) ResortApplication.dataStore.resortData.get("ceiling")).value;
	}

	public static void showStatusAlert(int which, String status, String message) {
		// Status 2, a stop, gets only an OK button mapped to stopLoggingAction; any other status,
		// such as 3 for a suspension, offers Resume and Stop.
		if (which == 2)
			ResortApplication.showConfirmAlert(status, message, "OK", null, LocationTracker.stopLoggingAction, null);
		else
			ResortApplication.showConfirmAlert(status, message, "Resume", "Stop", LocationTracker.restoreGpsAction, LocationTracker.stopLoggingAction);
	}

	public void checkBatteryLevel() {
		// Mask 12 covers tracking (4) and sharing (8); for example with a minimum of 0.2 and a
		// level of 0.15 the message reads "below 20%", and because it contains "Battery" all modes
		// are stopped.
		if ((trackingMode & 12) > 0 && batteryLevel < minBatteryLevel)
			notifySuspended(String.format("Battery level is below %.0f%%. To set the minimum battery level for tracking or sharing go to app Settings.", 100 * minBatteryLevel));
	}

	public void beginNewTrack() {
		// The current points are saved under the old trackStart before it can be replaced.
		saveTrack();
		// When isSameDay holds, the existing array and start time are kept and only the save above
		// happens.
		if (!DataUtils.isSameDay(null, trackStart)) {
			this.trackPath = new JsonArray(200);
			this.startPointCount = 0;
			this.nextSaveTime = DataUtils.endOfDay(this.trackStart = new Date());
			ResortApplication.broadcastIntent(TrackLogManager.logsUpdatedAction);
		}
	}

	public void saveTrack() {
		// A null or empty path writes nothing; otherwise the file is named from trackStart, handed
		// to cloud sync when it is active, and registered with TrackLogManager.
		if (trackPath != null && trackPath.items.size() > 0) {
			TrackLogManager log = TrackLogManager.INSTANCE;
			JsonArray data = trackPath;
			String path = TrackLogManager.logFileName(trackStart);
			DataUtils.saveArray(path, data);
			CloudSync cs = ResortApplication.cloudHandler;
			if (cs != null && cs.active)
				cs.readLogs(data, path);
			log.addLog(trackPath, trackStart);
		}
	}

	/**
	 * Posted when sharing starts and removed when sharing is turned off.
	 */
	public final TrackerTask sharingRunnable = new TrackerTask(this, 0);

	/**
	 * Posted 30 s after locate-user mode starts, replacing any earlier pending copy.
	 */
	public final TrackerTask locateTimeoutRunnable = new TrackerTask(this, 1);

	public void requestLocation(LocationListener listener, boolean progress) {
		// While any mode runs and a fix is known, the listener is answered at once with that fix
		// and no new request is made.
		if (trackingMode > 0 && lastLocation != null)
			listener.onLocationChanged(lastLocation);
		else {
			pendingListener = listener;
			// Flags of -1 carry no mode bits, so the battery-saver check applies in full here.
			if (checkLocationAvailable(-1, progress))
				fetchCurrentLocation(listener, progress);
		}
	}

	public void fetchCurrentLocation(LocationListener listener, boolean progress) {
		if (progress)
			ResortApplication.showSpinner("Finding Location…");
		// One-shot GPS request with no cancellation signal; the result is delivered on the app's
		// main executor.
		locationManager.getCurrentLocation(LocationManager.GPS_PROVIDER, null, ResortApplication.appContext.getMainExecutor(), listener::onLocationChanged);
	}

	/**
	 * Returns true only when an activity exists, GPS is enabled, fine location is granted and
	 * battery saver is off; with alert set, every other case shows a dialog or asks for the
	 * permission.
	 */
	public boolean checkLocationAvailable(int flags, boolean alert) {
		if (ResortApplication.currentActivity != null) {
			LocationManager lm = locationManager;
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && ContextCompat.checkSelfPermission(ResortApplication.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				PowerManager pm = (PowerManager) ResortApplication.appContext.getSystemService(Context.POWER_SERVICE);
				int powerSave = pm.getLocationPowerSaveMode();
				// Flags of exactly 1, locate user alone, is the only request still allowed under
				// battery saver or location power-save mode.
				if ((pm.isPowerSaveMode() || powerSave > 0) && flags != 1) {
					if (alert) {
						String message = "Tracking and sharing updates are not available when Battery Saver is on.";
						AlertDialog.Builder builder = new AlertDialog.Builder(ResortApplication.currentActivity, R.style.AppAlert);
						builder.setIcon(R.drawable.ic_warning_24dp);
						AlertDialog.Builder titled = builder.setTitle("Battery Saver is On");
						titled.setMessage(message);
						titled.setIcon(2131755008);
						titled.setPositiveButton("Battery Settings", new BatterySaverClickListener(this, flags));
						titled.setNegativeButton("Cancel", new DialogCancelListener(2));

						ResortApplication.currentActivity.showAlert(builder.create(), "GPSAlert", false, true);
						// 31 is 16 plus every mode bit, so all running modes are turned off while
						// battery saver is on.
						updateTrackingMode(31);
					}
				} else
					return true;
			} else if (alert) {
				if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					String message = "Please go to your device Settings to enable Location Services.";
					AlertDialog.Builder builder = new AlertDialog.Builder(ResortApplication.currentActivity, R.style.AppAlert);
					builder.setIcon(R.drawable.ic_warning_24dp);
					AlertDialog.Builder titled = builder.setTitle("Location Services Are Disabled");
					titled.setMessage(message);
					titled.setIcon(2131755008);
					titled.setPositiveButton("Settings…", new DialogCancelListener(1));
					titled.setNegativeButton("Cancel", new DialogCancelListener(2));

					ResortApplication.currentActivity.showAlert(builder.create(), "GPSAlert", false, true);
				} else {
					// The requested flags are kept so the permission result can retry the same
					// request.
					pendingMode = flags;
					ResortApplication.currentActivity.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}
		}
		return false;
	}

	/**
	 * Mode bits: 1 locate user, 4 tracking, 8 sharing; adding 16 turns the given bits off.
	 */
	public void updateTrackingMode(int flags) {
		// Zero or negative flags change nothing and do not notify the map controller.
		if (flags > 0) {
			int oldMode = this.trackingMode;
			final SensorManager sensorManager = this.sensorManager;

			if ((flags & 16) != 0) {
				flags = (flags & ~16);
				if ((flags & 4) != 0) {
					// Points are saved before tracking turns off; a suspension offers resume and
					// stop shortcuts, while an explicit stop offers only start.
					saveTrack();
					if (ResortApplication.dataStore.shortcutsEnabled) {
						if ((this.suspendFlags & 4) != 0)
							ResortApplication.addShortcut(resumeShortcut, stopShortcut);
						else
							ResortApplication.addShortcut(startShortcut);
					}
					// runLogEnabled stays true after a suspension so tracking can resume, and
					// becomes false after an explicit stop.
					AppPrefs.putBool("runLogEnabled", (this.suspendFlags & 4) != 0);
					this.currentLift = null;
				}
				if ((flags & 8) != 0) {
					this.savedIndex = 0;
					this.handler.removeCallbacks(sharingRunnable);
					LeaderboardManager.getInstance().setSharingGroup(null);
				}
				// Clears only the requested bits; for example mode 13 (1, 4, 8) with flags 20
				// leaves 9. The service stops only once no bit remains.
				if ((trackingMode = ((~flags) & this.trackingMode)) == 0) {
					ResortApplication.appContext.stopService(new Intent(ResortApplication.appContext, LocationService.class));
					if (this.sensorRegistered) {
						// The compass listener is removed once no mode is left.
						sensorManager.unregisterListener(this);
					}
				}
			} else if (checkLocationAvailable(flags, true)) {
				this.suspendFlags = this.suspendedIndex = 0;
				// Starting from idle discards old fixes so that requestLocation and the duplicate
				// check never use a stale position.
				if (this.trackingMode == 0)
					this.lastLocation = this.previousLocation = null;
				ResortApplication.appContext.startService(new Intent(ResortApplication.appContext, LocationService.class));
				trackingMode |= flags;

				if ((flags & 1) != 0) {
					// sensorRegistered records whether the orientation listener was actually
					// registered, so it is only unregistered if it was.
					this.sensorRegistered = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
					handler.removeCallbacks(locateTimeoutRunnable);
					// Removing first keeps a single timeout pending and restarts its 30 s on each
					// locate request.
					handler.postDelayed(locateTimeoutRunnable, 30000L);
					ResortApplication.logGpsEvent("GPS: Locate User");
				}
				if ((flags & 8) != 0) {
					// The shared group is the one selected when sharing starts; a later
					// selectIndex call goes through this method again.
					this.savedIndex = this.selectedIndex;
					// Checking for a pending copy stops a second sharing loop from being posted
					// when sharing is requested again.
					if (!handler.hasCallbacks(sharingRunnable)) {
						handler.post(sharingRunnable);
						ResortApplication.logGpsEvent("GPS: Start Sharing");
					}
					LeaderboardManager.getInstance().setSharingGroup(LeaderboardManager.getInstance().findGroupById(this.savedIndex));
				}

				// trackPath is created once and then keeps growing across tracking on and off
				// until beginNewTrack replaces it.
				if ((flags & 4) != 0 && this.trackPath == null) {
					this.nextSaveTime = DataUtils.endOfDay(this.trackStart = new Date());
					this.trackPath = new JsonArray(200);
				}
				updateMapPosition();
				checkBatteryLevel();
			}
			int newMode = this.trackingMode;
			// XOR isolates a change in bit 4; for example old mode 1 and new mode 5 give 4, so
			// this runs only when tracking itself started or stopped.
			if (((oldMode ^ newMode) & 4) != 0) {
				if ((newMode & 4) != 0) {
					AppPrefs.putBool("runLogEnabled", true);
					// The stored pref_suspend value must lie in 0 to 4; a delay of 0 selects the
					// message with no suspension time.
					int delay = suspendDelays[AppPrefs.getIntFromString("pref_suspend")];
					String message;
					if (delay > 0)
						message = String.format("The app is recording your position continuously.\n\nTracking will be suspended if you are stationary for more than %d min.\n\nSee \"Important Tips on Tracking.\"", delay / 60);
					else
						message = "The app is recording your position continuously.\n\nBe sure to turn off tracking when you are finished.\n\nSee \"Important Tips on Tracking.\"";
					ResortApplication.showConfirmAlert("Tracking is Active", message, "OK", null, null, null);
					// Marks where this session's points begin, which the dwell confidence uses,
					// and drops the last map point.
					this.startPointCount = this.trackPath.items.size();
					this.lastPoint = null;
					if (ResortApplication.dataStore.shortcutsEnabled)
						ResortApplication.addShortcut(stopShortcut);
					ResortApplication.logGpsEvent("GPS: Start Tracking");
				}
				ResortApplication.broadcastIntent(loggingChangedAction);
			}
			MapScrollViewController mapController = this.mapController;
			// The controller is told the old and new mode even when nothing changed.
			if (mapController != null)
				mapController.runModeChanged(trackingMode, oldMode);
		}
	}

	public void selectIndex(int index) {
		this.selectedIndex = index;
		// A known group turns sharing on (8); an unknown one turns it off (8 plus 16).
		updateTrackingMode(LeaderboardManager.getInstance().findGroupById(index) != null ? 8 : 8 | 16);
	}

	public void suspendTracking(int which) {
		// Only modes that are on are suspended; for example mode 5 with which 14 leaves 4.
		which &= (this.trackingMode & (2 | 4 | 8));
		if (which != 0) {
			if ((which & 8) > 0)
				this.suspendedIndex = this.savedIndex;
			this.suspendFlags |= which;
			updateTrackingMode(16 | which);
		}
	}

	public void notifySuspended(String reason) {
		String template;
		int status;
		int cur = this.trackingMode;
		// The wording is chosen from the modes running before they are stopped or suspended.
		if ((cur & 4) > 0) {
			if ((cur & 8) > 0)
				template = "Tracking & sharing were %s at %s";
			else
				template = "Tracking was %s at %s";
		} else
			template = "Location sharing was %s at %s";
		String state;
		// Matches the low-battery text from checkBatteryLevel and the provider-disabled text from
		// onProviderDisabled; these stop all modes, and any other reason only suspends them.
		if (reason.contains("Battery") || reason.contains("disabled")) {
			state = "stopped";
			status = 2;
			updateTrackingMode(31);
		} else {
			state = "suspended";
			status = 3;
			suspendTracking(2 | 4 | 8);
		}
		String text = String.format(template, state, DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()));
		if (ResortApplication.foreground)
			showStatusAlert(status, text, reason);
		else {
			Dispatcher2.getInstance();
			Notification notification = Dispatcher2.buildTrackingNotification("Tracking/Sharing Suspended", text, status, reason);
			// The status is used as the notification id, so a newer notice of the same kind
			// replaces the older one.
			Dispatcher2.getChannelHelper().notify(status, notification);
		}
	}

	public void updateMapPosition() {
		// Only locate-user or bit 2 (mask 3) moves the map marker.
		if (this.mapController != null && this.lastLocation != null && (this.trackingMode & 3) > 0) {
			if (this.mapIndex != this.mapController.mapIndex()) {
				PointF pos = ResortApplication.dataStore.sampleGrid(this.lastGeo, this.mapController.mapIndex());
				// When the controller shows a different map, the last fix is resampled onto it; a
				// point with either coordinate 0 counts as off that map, and the stored point is
				// used instead.
				if (pos.x != 0.f && pos.y != 0.f) {
					this.mapController.newPoint(pos, this.mapController.mapIndex(), this.lastLocation);
					return;
				}
			}
			if (this.lastPoint != null)
				this.mapController.newPoint(this.lastPoint, this.mapIndex, this.lastLocation);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onLocationChanged(Location location) {
		PointBuffer pb = pointBuilder;
		float accuracy = 0.f;
		boolean mocked = false;
		// isMock exists from API 31; older releases use isFromMockProvider.
		if (Build.VERSION.SDK_INT >= 31)
			mocked = location.isMock();
		else
			mocked = location.isFromMockProvider();
		// Fixes at 30 m accuracy or worse, and mocked fixes, are dropped entirely and do not even
		// move the map.
		if ((accuracy = location.getAccuracy()) < 30.0 && !mocked) {
			this.lastGeo = new Coordinate(location);
			LocationData data = ResortApplication.dataStore.findGridIndex(this.lastGeo);
			this.lastLocation = location;
			this.mapIndex = data.mapIndex;
			this.lastPoint = data.point;
			// A fix off every map updates lastLocation but records nothing and leaves lastFixTime
			// unchanged.
			if (this.lastPoint.x > 0.f && this.lastPoint.y > 0.f) {
				if ((trackingMode & 4) > 0 && this.trackPath != null) {
					// only record points inside the configured altitude range
					if (location.getAltitude() > this.minAltitude && location.getAltitude() < this.maxAltitude) {
						AppPrefs.putDate("runTrackCheck", new Date());
						if (this.trackPath.items.size() > 0) {
							// A fix at exactly the previously recorded latitude and longitude
							// replaces the last stored point instead of adding one, so a
							// stationary user keeps a single latest point.
							if (this.previousLocation != null && location.getLongitude() == this.previousLocation.getLongitude() && location.getLatitude() == this.previousLocation.getLatitude())
								this.trackPath.remove(this.trackPath.items.size() - 1);
							// compute dwell at lift
							if (!ResortApplication.dataStore.liftDwellDisabled)
								try {
									// The dwell logic works on the last stored point, which is
									// loaded into pb before the new point is added.
									int index = this.trackPath.items.size() - 1;
									pb.load((ImageData) this.trackPath.get(index));
									if (this.currentLift == null) {
										Dictionary lift = LiftStatus.getInstance().liftAt(location.getLatitude(), location.getLongitude());
										if (lift != null) {
											// walk back until two successive points are less than 10 s apart
											double dwellStart = pb.time;
											// For example, with the last point at t=100 and
											// earlier points at 85 and 80, the 15 s gap moves
											// dwellStart to 85, and the 5 s gap stops the walk
											// there; running past the first point leaves index at
											// -1.
											while (--index >= 0) {
												pb.load((ImageData) this.trackPath.get(index));
												double pointTime = pb.time;
												if (dwellStart - pointTime < 10.0)
													break;
												dwellStart = pointTime;
											}
											this.currentLift = new Dictionary();
											this.currentLift.put("lift_id", lift);
											this.currentLift.put("dwellEnter", new CellSize(dwellStart));
											// Confidence is 50 when the walk stopped before this
											// session's first point, including index -1, and 100
											// otherwise.
											this.currentLift.put("confidence", new CellSize(index < this.startPointCount ? 50 : 100));
											this.baseAltitude = location.getAltitude();
										}
									} else {
										Dictionary lift = LiftStatus.getInstance().liftAt(location.getLatitude(), location.getLongitude());
										// Moving onto a different lift, compared by reference,
										// keeps dwellEnter but swaps the lift and resets the base
										// altitude.
										if (lift != null && lift != this.currentLift.get("lift_id")) {
											this.currentLift.put("lift_id", lift);
											this.baseAltitude = location.getAltitude();
										} else if (lift == null) {
											// Falling more than 10 m below the entry altitude
											// drops the dwell without a report; climbing above it
											// near a lift (within 0.0011111) counts as riding, so
											// the exit time is stored and the dwell is reported.
											if (location.getAltitude() < this.baseAltitude - 10.0)
												this.currentLift = null;
											else if (location.getAltitude() > this.baseAltitude && LiftStatus.getInstance().nearestLift(location.getLatitude(), location.getLongitude(), true, 0.0011111) != null) {
												long exitTime = location.getTime();
												SimpleDateFormat dateFormat = DateFormats.format;
												// seconds since 2001-01-01 UTC
												this.currentLift.put("time_of_exit", new CellSize((exitTime - 978307200000L) / 1000.0));
												if (ResortApplication.waitTimesEnabled)
													WaitTimeReporter.INSTANCE.reportWaitTime(this.currentLift);
												this.currentLift = null;
											}
										}
									}
								} catch (Exception e) {
								}
						}
						// Checked before the point is added, so a fix after midnight lands in the
						// array that beginNewTrack prepares.
						if (location.getTime() > this.nextSaveTime.getTime())
							beginNewTrack();
						PointBuffer point = new PointBuffer(0);
						point.coordinate = new Coordinate();
						// 48 bytes hold six big-endian doubles: time, latitude, longitude,
						// altitude, horizontal accuracy and vertical accuracy.
						DoubleBuffer buffer = ByteBuffer.wrap(point.bytes = new byte[48]).asDoubleBuffer();
						long time = location.getTime();
						SimpleDateFormat format = DateFormats.format;
						// seconds since 2001-01-01 UTC
						buffer.put(0, (time - 978307200000L) / 1000.0);
						buffer.put(1, location.getLatitude());
						buffer.put(2, location.getLongitude());
						buffer.put(3, location.getAltitude());
						buffer.put(4, location.getAccuracy());
						buffer.put(5, location.getVerticalAccuracyMeters());
						this.trackPath.add(point);
						// Every 25th point hands the growing array to TrackLogManager so the log
						// list shows it before saveTrack runs.
						if ((this.trackPath.items.size() % 25) == 0) {
							TrackLogManager log = TrackLogManager.INSTANCE;
							log.addLog(this.trackPath, this.trackStart);
						}
						// lastLocation is already this fix, so previousLocation becomes the fix
						// just recorded, which the duplicate check above compares against.
						this.previousLocation = this.lastLocation;
					}
				}
				this.lastFixTime = location.getTime();
			}
			updateMapPosition();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Only loss of GPS matters, and only while tracking or sharing; the message contains
		// "disabled", so the modes are stopped rather than suspended.
		if (provider.equals(LocationManager.GPS_PROVIDER) && (trackingMode & (4 | 8)) > 0)
			notifySuspended("Location services are disabled. Please go to your device Settings to enable Location Services.");

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (this.mapController != null && event.sensor.getType() == Sensor.TYPE_ORIENTATION && this.display != null) {
			float heading = event.values[0];
			// Shifts the azimuth by the screen rotation; the result is not wrapped, so 300 at 90°
			// gives 390 and 30 at 270° gives -60.
			switch (display.getRotation()) {
				case Surface.ROTATION_90:
					heading += 90.f;
					break;
				case Surface.ROTATION_180:
					heading += 180.f;
					break;
				case Surface.ROTATION_270:
					heading -= 90.f;
					break;
			}
			this.mapController.newHeading(heading);
		}
	}

}
