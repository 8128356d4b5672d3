/*
 * Drives a table screen for run tracking, built from a section list in a bundled parameters
 * dictionary that onCreate loads, so onCreate must run before any table callback. Each section's
 * identifier string decides its row count, header type, view type and tap handling. Log rows come
 * from TrackLogManager, while campaign and milestone rows come from LeaderboardManager lists. In
 * legacy mode (modernMode false) the log section gets an extra season row at row 0, so log indexes
 * are shifted by one. Taps and deletes record the chosen log in activeDictionary, which static
 * accessors let other classes read.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentResultListener;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;
import app.lifts.TrackLogManager;
import app.home.MainActivity;
import app.touch.Dispatcher2;
import model.Dictionary;
import model.JsonArray;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class TrackViewController extends TableFragment {
	/**
	 * View type codes returned by viewTypeAt and turned into holders by holderForType; viewTypeAt
	 * can also return 99, which falls through to the default DynamicRowHolder branch.
	 */
	private static final int TC_INFO             = 0;
	private static final int TC_SWITCH           = 1;
	private static final int TC_TRACK_SEASON     = 2;
	private static final int TC_TRACKDETAIL      = 3;
	private static final int TC_IMAGE            = 4;
	private static final int TC_TODAY            = 5;
	private static final int TC_SUMMARY          = 6;
	private static final int TC_ACHIEVEMENT      = 7;
	private static final int TC_FILLER           = 8;
	private static final int TC_SUBHEAD          = 9;

	/**
	 * Header type codes handled by headerForType; headerTypeForSection also returns -102 and -103,
	 * for which headerForType returns null.
	 */
	private static final int TH_TRACK = -49;
	private static final int TH_SIGNIN = -48;
	private static final int TH_ACHIEVEMENT = -50;

	private static final String kTrackRowTrack = "track";
	private static final String kTrackRowDecoration = "decoration";
	private static final String kTrackRowTips = "tips";
	private static final String kTrackRowToday = "TrackTodayCell";
	private static final String kTrackRowSummary = "TrackSummaryCell";
	private static final String kTrackRowAchievement = "AchievementCell";
	private static final String kTrackRowFiller = "FillerCell";
	private static final String kTrackRowLeaderboard = "LeaderboardCell";
	private static final String kTrackRowLeader = "leaderboard";

	/**
	 * Button names compared in tappedButtonAt.
	 */
	private static final String kButton3d = "3d";
	private static final String kButton2d = "2d";
	private static final String kButtonToday = "today";

	private static final String kCellIdentifier = "cellIdentifier";

	/**
	 * Keys read from each section dictionary; the identifier value picks the per-section behaviour
	 * throughout this class.
	 */
	private static final String kTrackSectionHeader = "header";
	private static final String kTrackSectionRows = "rows";
	private static final String kTrackSectionGeneral = "track_general";
	private static final String kTrackSectionSignIn = "track_signin";
	private static final String kTrackSectionLeaderboard = "track_leaderboard";
	private static final String kTrackSectionCampaigns = "track_campaigns";
	private static final String kTrackSectionMilestones = "track_milestones";
	private static final String kTrackSectionLogs = "track_logs";
	private static final String kTrackSectionClass = "class";
	private static final String kTrackSectionCollapsible = "collapsible";
	private static final String kTrackSectionTitle = "title";
	private static final String kTrackSectionSubtitle = "subtitle";
	private static final String kTrackSectionIdentifier = "identifier";
	private static final String kTrackSectionSelectable = "selectable";

	private final FragmentResultListener resultListener = new ControllerResultListener(this, 3);

	/**
	 * The log last picked by a row tap, button tap or delete request; it can be null after a tap
	 * on a row with no log.
	 */
	private Dictionary activeDictionary;
	/**
	 * Set in onCreate when any map layer carries a gridXOrigin key.
	 */
	private boolean has2Dmap;
	/**
	 * Read from the parameters file; when false, the log section shows a season chooser row before
	 * the logs.
	 */
	private boolean modernMode;

	/**
	 * One dictionary per table section, in display order; a table section number is an index into
	 * this array.
	 */
	private JsonArray sections;
	private Dictionary trackDictionary;

	private WebViewController controllerForTips() {
		String base = ResortApplication.dataStore.summerSeason ? "Logging_summer" : "Logging_lb";

		if (ResortApplication.arSupported)
			base += "_3d";

        String file = "file:///android_asset/help/" + (ResortApplication.stravaEnabled ? base + "_strava" : base) + ".html";

        return WebViewController.newInstance(file, "Tracking Tips");
	}
	
	/**
	 * No bounds check: section must be below numberOfSections().
	 */
	private Dictionary dictionaryForSection(int section) {
		return sections.dictionaryAt(section);
	}

	/**
	 * Reads the section's fixed rows array, so it only fits sections whose row count comes from
	 * that array, not logs, campaigns or milestones.
	 */
	private Dictionary dictionaryForSectionRow(IndexPath indexPath) {
		Dictionary section = dictionaryForSection(indexPath.section);

		return (Dictionary)section.getArray(kTrackSectionRows).get(indexPath.row);
	}

	/**
	 * Static and public wrappers that give other classes access to private lookups and state of a
	 * given controller.
	 */
	public static Dictionary dictionaryForSectionOf(TrackViewController controller, int section) {
		return controller.dictionaryForSection(section);
	}

	public Dictionary dictionaryForSectionOf(int section) {
		return dictionaryForSection(section);
	}

	public static Dictionary dictionaryForSectionRowOf(TrackViewController controller, IndexPath indexPath) {
		return controller.dictionaryForSectionRow(indexPath);
	}

	public static Dictionary getActiveDictionary(TrackViewController controller) {
		return controller.activeDictionary;
	}

	public static boolean getModernMode(TrackViewController controller) {
		return controller.modernMode;
	}

	public static boolean getHas2Dmap(TrackViewController controller) {
		return controller.has2Dmap;
	}

	public static boolean notificationsOKOnSwitchOf(TrackViewController controller, SwitchCompat switcher) {
		return controller.notificationsOKOnSwitch(switcher);
	}

	public static int sectionForOf(TrackViewController controller, String wanted) {
		return controller.sectionFor(wanted);
	}

	/**
	 * The arguments dictionary is not read; all configuration is loaded in onCreate.
	 */
	public static TrackViewController newInstance(Dictionary arguments) {
		return new TrackViewController();
	}

	/**
	 * Returns true when notifications are usable, or when they are off but the prompt was shown
	 * recently; returns false only right after showing the prompt. Importance 0 is the platform's
	 * "none" level, meaning the tracking channel is blocked.
	 */
	private boolean notificationsOKOnSwitch(SwitchCompat switcher) {
		NotificationChannel ch = Dispatcher2.getChannelHelper().getNotificationChannel(".tracking");

		// notifications may be off globally or only for the tracking channel
		if (!Dispatcher2.getChannelHelper().areNotificationsEnabled() ||
		(ch != null && ch.getImportance() == 0)) {
			Date when = AppPrefs.getDate("showTrackingNotifications");

			// A missing date means the prompt was never shown; a date in the past means the snooze
			// period has ended.
			if (when == null || when.before(new Date())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(pa, R.style.AppCompatAlertDialogStyle);
				builder.setIcon(R.drawable.ic_notification);

				AlertDialog.Builder titled = builder.setTitle("Tracking Notifications");
				titled.setMessage("To be notified if tracking stops when the app is in the background, allow it to show notifications (recommended).");
				titled.setIcon(2131755008);

				titled.setPositiveButton("Configure\u2026", new DialogClickListener(this, 2));
				titled.setNegativeButton("Not Now", new DialogClickListener(switcher, 5));

				pa.showAlert(builder.create(), "TrackNoteAlert", false, true);

				// The next prompt is held back by twice sessionTimeout added to the current
				// millisecond time; the 2L keeps that product in long arithmetic.
				long now = System.currentTimeMillis();

				// try again later
				now = now + ResortApplication.sessionTimeout * 2L;
				AppPrefs.putDate("showTrackingNotifications", new Date(now));

				return false;
			}
		}

		return true;
	}

	/**
	 * Linear search by identifier; returns -1 when no section matches.
	 */
	private int sectionFor(String wanted) {
		int section = 0;

		for (Object o : sections.items) {
			Dictionary sect = (Dictionary)o;

			if (sect.getString(kTrackSectionIdentifier).equals(wanted))
				return section;

			++section;
		}

		return -1;
	}

	/**
	 * The row counter only advances inside the matching section. If nothing matches, the returned
	 * path has section equal to the section count.
	 */
	private IndexPath sectionRowFor(String sectionID, String rowID) {
		IndexPath ip = new IndexPath();

		for (Object o : sections.items) {
			Dictionary sect = (Dictionary)o;

			if (sect.getString(kTrackSectionIdentifier).equals(sectionID)) {
				for (Object p : sect.getArray(kTrackSectionRows).items) {
					Dictionary r = (Dictionary)p;

					if (r.getString(kCellIdentifier).equals(rowID))
						return ip;

					ip.row++;
				}
			}

			ip.section++;
		}

		return ip;
	}

	/**
	 * Milestone rows map one to one onto queuedCommands, so the row indexes that list directly.
	 * The badge image is copied from the holder currently shown at that path, which viewTypeAt
	 * makes a TrackStatHolder for milestone rows.
	 */
	private void showPopupForAchievement(IndexPath ip) {
		LeaderboardManager manager = LeaderboardManager.getInstance();
		Dictionary obj = manager.queuedCommands.dictionaryAt(ip.row);
		LayoutInflater inflater = pa.getLayoutInflater();
		View popupInflated = inflater.inflate(R.layout.popup_test, null);
		TextView textView0 = popupInflated.findViewById(R.id.textView0);
		TextView textView1 = popupInflated.findViewById(R.id.textView1);
		ImageView imageView = popupInflated.findViewById(R.id.imageView);

		textView0.setText("Milestone Achieved!");
		textView1.setText(obj.getString("description"));

		TrackStatHolder holder = (TrackStatHolder)viewForSectionRow(ip);

		imageView.setImageDrawable(holder.badgeView.getDrawable());

		pa.showPopup(popupInflated, 0);
	}

	/**
	 * Only log rows can be edited, and only when the section has more than one row; for example,
	 * legacy mode with one log has two rows and is editable, while modern mode with one log is
	 * not.
	 */
	@Override
	public boolean canEditItemAt(IndexPath ip) {
		Dictionary dict = dictionaryForSection(ip.section);

		return dict.getString(kTrackSectionIdentifier).equals(kTrackSectionLogs) && numberOfRowsInSection(ip.section) > 1;
	}

	@Override
	public BaseCellHolder headerForType(int type) {
		if (type == TH_TRACK)
			return new SectionHeaderHolder(this, 1);

		if (type == TH_ACHIEVEMENT)
			return new SectionHeaderHolder(this, 0);

		if (type == TH_SIGNIN)
			return new TrackBannerHolder(this);

		return null;
	}

	/**
	 * Sections without a header key get -103. Campaign and milestone headers appear only while
	 * their leaderboard lists are non-empty; log headers depend on the mode and whether any logs
	 * exist.
	 */
	@Override
	public int headerTypeForSection(int section) {
		Dictionary dict = dictionaryForSection(section);
 
		if (dict.find(kTrackSectionHeader) != null) {
			String sectionID = dict.getString(kTrackSectionIdentifier);

			if (kTrackSectionLogs.equals(sectionID)) {
				if (modernMode) {
					TrackLogManager manager = TrackLogManager.INSTANCE;

					if (manager.getLogs().items.size() > 0)
						return TH_TRACK;

					return -103;
				}

				return -102;
			}

			if (kTrackSectionSignIn.equals(sectionID))
				return TH_SIGNIN;

			if (kTrackSectionLeaderboard.equals(sectionID))
				return TH_ACHIEVEMENT;

			if (kTrackSectionCampaigns.equals(sectionID)) {
                if (LeaderboardManager.getInstance().pendingRequests.items.size() > 0)
					return TH_ACHIEVEMENT;

				return -103;
			}

			if (kTrackSectionMilestones.equals(sectionID))
                if (LeaderboardManager.getInstance().queuedCommands.items.size() > 0)
					return TH_ACHIEVEMENT;
		}

		return -103;
	}

	/**
	 * Each type code from viewTypeAt gets its own holder class; unknown codes such as 99 get a
	 * DynamicRowHolder.
	 */
	@Override
	public BaseCellHolder holderForType(int viewType) {
		BaseCellHolder viewHolder;

		if (viewType == TC_TRACK_SEASON)
			viewHolder = new DetailRowBinder(this, 3);
		else if (viewType == TC_TRACKDETAIL)
			viewHolder = new DynamicRowHolder(this);
		else if (viewType == TC_IMAGE)
			viewHolder = new ImageCellHolder(this, 0);
		else if (viewType == TC_INFO)
			viewHolder = new RowViewHolder2(this, 3);
		else if (viewType == TC_SWITCH)
			viewHolder = new TrackingSwitchListener(this);
		else if (viewType == TC_TODAY)
			viewHolder = new DayLogCardHolder(this);
		else if (viewType == TC_SUMMARY)
            viewHolder = new SummaryForecastHolder(this);
		else if (viewType == TC_ACHIEVEMENT)
			viewHolder = new TrackStatHolder(this);
		else if (viewType == TC_FILLER)
			viewHolder = new SpacerHolder(this, vInflater.inflate(R.layout.filler_cell, recyclerView, false));
		else if (viewType == TC_SUBHEAD)
			viewHolder = new SubheadingViewHolder(this);
		else
			viewHolder = new DynamicRowHolder(this);

		return viewHolder;
	}

	/**
	 * Returns null when there are no logs. Legacy mode subtracts one for the season row, so row 3
	 * reads log 2.
	 */
	public Dictionary logForSectionRow(IndexPath ip) {
		TrackLogManager manager = TrackLogManager.INSTANCE;
		JsonArray logs = manager.getLogs();
		Dictionary log = null;

		if (logs.items.size() > 0)
			log = (Dictionary)logs.get(modernMode ? ip.row : ip.row - 1);		// offset for the season row

		return log;
	}

	/**
	 * A collapsible section that is currently collapsed reports zero rows. The log section counts
	 * one extra row in legacy mode, so 4 logs give 5 rows.
	 */
	@Override
	public int numberOfRowsInSection(int section) {
		Dictionary dict = dictionaryForSection(section);

	if (dict.getBoolean(kTrackSectionCollapsible) && !collapsibleSections[section])
		return 0;

		String sectionID = dict.getString(kTrackSectionIdentifier);

		if (sectionID.equals(kTrackSectionLogs)) {
			return modernMode ? TrackLogManager.INSTANCE.getLogs().items.size() : TrackLogManager.INSTANCE.getLogs().items.size() + 1;
		} else if (sectionID.equals(kTrackSectionCampaigns)) {
	        return LeaderboardManager.getInstance().pendingRequests.items.size();
		} else if (sectionID.equals(kTrackSectionMilestones)) {
	        return LeaderboardManager.getInstance().queuedCommands.items.size();
		}

		return dict.getArray(kTrackSectionRows).items.size();
	}
	
	@Override
	public int numberOfSections() {
		return sections.items.size();
	}

	/**
	 * The summer parameters are tried first in summer; otherwise, or if that load returns null,
	 * the new or old standard file is used. The loaded dictionary must contain a sections array.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Dictionary params = null;

		if (ResortApplication.dataStore.summerSeason)
			params = (Dictionary)DataUtils.load(null, "TrackParameters_summer");

		if (params == null) {
			String file = ResortApplication.useNewTrackParameters ? "TrackParametersNew" : "TrackParameters";

			params = (Dictionary)DataUtils.load(null, file);
		}

		trackDictionary = params;
		sections = params.getArray("sections");
		modernMode = trackDictionary.getBoolean("modernMode");

		// Broadcast actions that should reach receiver; receiver is a field initializer and so is
		// already set when onCreate assigns it here.
		lFilter = new IntentFilter(SettingsFragment.settingsChangedAction);
		lFilter.addAction(LocationTracker.loggingChangedAction);

		lFilter.addAction(TrackLogManager.logsUpdatedAction);
		lFilter.addAction(LeaderboardManager.leaderCampaignsUpdatedAction);
		lFilter.addAction(LeaderboardManager.leaderCampaignImageLoadedAction);
		lFilter.addAction(LeaderboardManager.leadUserUpdatedAction);

		lReceiver = receiver;

		// One listener handles results for both request keys.
		getParentFragmentManager().setFragmentResultListener("ChoiceListController", this, resultListener);
		getParentFragmentManager().setFragmentResultListener("TrackDetailController", this, resultListener);

		// Stops at the first layer with grid origin data.
		ArrayList layers = ResortApplication.dataStore.getMaps().items;

		for (Object o : layers) {
			Dictionary layer = (Dictionary)o;

			if (layer.map.containsKey("gridXOrigin")) {
				has2Dmap = true;
				break;
			}
		}

		if (modernMode)
			refreshEnabled(true);
	}

	/**
	 * The season submenu gets one checkable item per entry in values, with item ids 0, 1, 2 and so
	 * on taken from keys "0", "1", "2"; the item whose id equals the saved seasonYear is checked.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		boolean xerox = pa.isTrackingAllowed();

		if (xerox)
			menu.clear();

		if (modernMode) {
			inflater.inflate(R.menu.season_menu, menu);

			MenuItem item = menu.findItem(R.id.nav_season);
			Menu submenu = item.getSubMenu();

			Dictionary values = (Dictionary)TrackLogManager.seasonParams.find("values");

			for (int i=0; i<values.map.size(); ++i) {
				item = submenu.add(R.id.items_id, i, 0, values.getString(String.format("%d", i)));

				if (i == AppPrefs.getInt("seasonYear"))
					item.setChecked(true);
			}

			submenu.setGroupCheckable(R.id.items_id, true, true);

			pa.tintMenuIcons(menu);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A season item's id is both the stored seasonYear and the season state, and the seasons are
	 * reloaded right after both are set.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int group = item.getGroupId();
		int id = item.getItemId();

		if (id == R.id.nav_tips)
			pa.pushFragment(controllerForTips(), "trackingTips");
		else if (group == R.id.items_id) {
			AppPrefs.putInt(item.getItemId(), "seasonYear");
			TrackLogManager.seasonParams.put(item.getItemId(), "state");

			item.setChecked(true);

			TrackLogManager.INSTANCE.loadSeasons();
		} else
			return super.onOptionsItemSelected(item);

		return true;
	}

	/**
	 * Campaigns are refreshed here only in modern mode, with false; startRefresh passes true
	 * instead.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (modernMode)
			LeaderboardManager.getInstance().refreshCampaigns(false);
	}

	/**
	 * Cloud use is set up from the saved preference only when no cloud handler exists yet.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (ResortApplication.cloudHandler == null)
			ResortApplication.setUseCloud(AppPrefs.getIntFromString("pref_useCloud"));

		ResortApplication.logScreenView("Activity", "Tracks");
	}

	/**
	 * Only asks for confirmation; no log is removed in this method. Sections other than logs are
	 * ignored.
	 */
	@Override
	public void removeItemAt(IndexPath ip) {
		Dictionary section = dictionaryForSection(ip.section);
        String ident = section.getString(kTrackSectionIdentifier);

		if (ident.equals(kTrackSectionLogs)) {
			String message;

			// Legacy row 0 is the season row, so it offers to delete the whole season; any other
			// row targets one log, which is stored in activeDictionary.
			if (modernMode || ip.row > 0) {
				int row = modernMode ? ip.row : ip.row - 1;

				activeDictionary = (Dictionary)TrackLogManager.INSTANCE.getLogs().get(row);
				message = "Really delete tracks for " + TrackLogManager.logDateLabel(activeDictionary) + '?';
			} else {
				message = "Really delete all tracks for " + TrackLogManager.currentSeasonName() + '?';
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(pa, R.style.AppCompatAlertDialogStyle);
			AlertDialog.Builder titled = builder.setTitle(message);

			titled.setMessage("You cannot restore deleted tracks.");
			titled.setIcon(R.drawable.ic_notification);

			titled.setPositiveButton("Delete", new TrackDialogClickListener(this, ip, 1));
			titled.setNegativeButton("Cancel", new TrackDialogClickListener(this, ip, 0));

			pa.showAlert(builder.create(), "DeleteTracksAlert", false, false);
		}
	}

	/**
	 * The refresh indicator is ended right away and does not wait for the campaign refresh.
	 */
	@Override
	public void startRefresh() {
		if (modernMode)
			LeaderboardManager.getInstance().refreshCampaigns(true);

		endRefresh();
	}

	/**
	 * The detail screen finds its log by the file name derived from the log's date.
	 */
	@Override
	public void tappedAccessoryAt(IndexPath ip) {
		Dictionary log = logForSectionRow(ip);

		activeDictionary = log;

		if (log != null) {
			String name = TrackLogManager.logFileName(log.getDate("logDate"));
			TableFragment fragment = new TrackDetailController();

			fragment.args.putString("logName", name);

			String title = TrackLogManager.logDateLabel(activeDictionary);

			pa.showFragmentWithTitle(fragment, title);
		}
	}

	/**
	 * Only general, logs and milestones sections react; taps in other sections do nothing.
	 */
	@Override
	public void tappedAt(IndexPath ip) {
		Dictionary section = dictionaryForSection(ip.section);
		String ident = section.getString(kTrackSectionIdentifier);

		if (ident.equals(kTrackSectionGeneral)) {
			String s;
			ArrayList items = section.getArray(kTrackSectionRows).items;

			Dictionary row = (Dictionary)items.get(ip.row);
			s = row.getString(kCellIdentifier);

			// Row identifiers other than the two listed are ignored.
			switch (s) {
			case kTrackRowLeader:
				pa.showFragmentWithTitle(new LeaderboardFragment(), "Leaderboard");
				break;

				case kTrackRowTips:
				pa.pushFragment(controllerForTips(), "trackingTips");
				break;
			}
		} else if (ident.equals(kTrackSectionLogs)) {
			// In legacy mode row 0 of the log section opens the season chooser.
			if (!modernMode && ip.row == 0) {
				Dictionary seasonsParams = TrackLogManager.seasonParams;
				String title = getString(R.string.logging_for);
				TrackChoiceDialog dialog = new TrackChoiceDialog(seasonsParams, title);

				pa.showDialog(dialog, "dialog");
			}
		} else if (ident.equals(kTrackSectionMilestones))
			showPopupForAchievement(ip);
	}

	/**
	 * The 3d and 2d buttons use the log at ip. The Today button ignores ip and uses the latest
	 * log.
	 */
	@Override
	public void tappedButtonAt(IndexPath ip, String button) {
		// The Today button sits on the day card, not on a log row, so it has no log of its own.
		Dictionary log = kButtonToday.equals(button) ? null : logForSectionRow(ip);

		activeDictionary = log;

		if (kButton3d.equals(button)) {
			String name = TrackLogManager.logFileName(activeDictionary.getDate("logDate"));
			MainActivity activity = this.pa;

			// copy the bundled glTF assets into the cache once
			if (!MapFragment.gltfCopied) {
				// The asset folder name comes from the first glTFMaps entry in the resort data.
				String base = ((Dictionary)((JsonArray)ResortApplication.dataStore.resortData.find("glTFMaps")).get(0)).getString("baseName");

		        MapFragment.cacheDir = new File(ResortApplication.cacheDir.getPath(), "glTF");

				DataUtils.prepareCache("glTF");

				// Copying runs only when the folder did not exist and could be created.
				if (!MapFragment.cacheDir.exists() && MapFragment.cacheDir.mkdir()) {
					String path = "gltf/" + base;
					File folder = MapFragment.cacheDir;
					AssetManager manager = ResortApplication.appContext.getAssets();

		            try {
		                String files[] = manager.list(path);

		                for (String filename : files) {
		                    try (InputStream in = manager.open(path + (path.endsWith("/") ? "" : '/') + filename);
		                         OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(folder, filename)))) {
		                    byte[] buffer = new byte[1024];

							// Copies in 1024-byte chunks until read returns -1 at end of stream.
							for (int read;(read = in.read(buffer)) != -1;)
	                        	out.write(buffer, 0, read);

		                    out.flush();
		                    }
		                }
		            } catch (Exception e) {
		                e.printStackTrace();

		                // remove a partial copy so a later run copies the assets again
		                File[] parts = folder.listFiles();

		                if (parts != null)
		                    for (File part : parts)
		                        part.delete();

		                folder.delete();
		            }   
				}

				MapFragment.gltfCopied = true;
			}

			// The map fragment gets a rotatable flag and the log file name, which it reads from
			// its arguments.
			MapFragment fragment = new MapFragment();
			fragment.setArguments(new Bundle());
			fragment.getArguments().putBoolean("rotatable", true);
			fragment.getArguments().putString("logName", name);
			activity.showFragmentWithTitle(fragment, TrackLogManager.logTitle(activeDictionary));
		} else if (kButton2d.equals(button))
			pa.showFragmentWithTitle(MapScrollViewController.newInstance(activeDictionary, 3), TrackLogManager.logTitle(activeDictionary));
		else if (kButtonToday.equals(button)) {
			activeDictionary = TrackLogManager.INSTANCE.getLatestLog();

			if (activeDictionary != null) {
				String name = TrackLogManager.logFileName(activeDictionary.getDate("logDate"));
				TableFragment fragment = new TrackDetailController();

				fragment.args.putString("logName", name);
				pa.showFragmentWithTitle(fragment, TrackLogManager.logTitle(activeDictionary));
			} else if ((LocationTracker.getInstance().trackingMode & 4) != 0)
				ResortApplication.showWarnAlert("No Details Are Available", "No runs have been completed today.");
			else
				ResortApplication.showWarnAlert("No Details Are Available", "You must turn tracking on to record your runs.");
		}
	}

	/**
	 * Only the leaderboard header opens a screen.
	 */
	@Override
	public void tappedHeaderAt(int section) {
		Dictionary info = dictionaryForSection(section);

		if (info.getString(kTrackSectionIdentifier).equals(kTrackSectionLeaderboard))
			pa.showFragmentWithTitle(new LeaderboardFragment(), "Leaderboard");
	}

	/**
	 * Returns null for sections without a header dictionary.
	 */
	@Override
	public String titleForHeaderInSection(int section) {
		Dictionary dict = dictionaryForSection(section);
		String title = null;

		if (dict.map.containsKey("header")) {
			Dictionary header = dict.getDictionary("header");

			title = header.getString("title");
		}

		return title;
	}

	/**
	 * General rows map their cellIdentifier to a type, with TC_INFO as the fallback. Legacy log
	 * row 0 is the season row. Campaign entries with a subgroup key become subheadings. Milestones
	 * and other campaign rows use TC_ACHIEVEMENT, and any other unknown section returns 99.
	 */
	@Override
	public int viewTypeAt(IndexPath ip) {
		Dictionary section = dictionaryForSection(ip.section);
        String ident = section.getString(kTrackSectionIdentifier);

		if (ident.equals(kTrackSectionGeneral)) {
			ArrayList items = section.getArray(kTrackSectionRows).items;

			Dictionary row = (Dictionary)items.get(ip.row);
			String s = row.getString(kCellIdentifier);

			if (s.equals(kTrackRowToday))
				return TC_TODAY;

			if (s.equals(kTrackRowSummary))
				return TC_SUMMARY;

	                if (s.equals(kTrackRowDecoration))
        	                return TC_IMAGE;

			if (s.equals(kTrackRowTrack))
				return TC_SWITCH;
		
			return TC_INFO;
		}

		if (ident.equals(kTrackSectionLeaderboard))
			return TC_FILLER;

		if (ident.equals(kTrackSectionLogs)) {
			if (modernMode || ip.row != 0)
				return TC_TRACKDETAIL;

			return TC_TRACK_SEASON;
		}

		if (ident.equals(kTrackSectionCampaigns)) {
			Dictionary command = (Dictionary)LeaderboardManager.getInstance().pendingRequests.get(ip.row);

			if (command.map.containsKey("subgroup"))
				return TC_SUBHEAD;
		} else if (!ident.equals(kTrackSectionMilestones))
			return 99;

		return TC_ACHIEVEMENT;
	}

	/**
	 * Created during construction, before onCreate hands it to lReceiver.
	 */
	private final BroadcastReceiver receiver = new BroadcastHandler(this, 2);
}
