/*
 * Preference fragment reused for several settings pages, each loaded by resolving the prefType
 * argument as an xml resource name. onCreatePreferences loads the page and prunes entries that do
 * not apply (season, cloud, connect, per-view refresh), and onPreferenceTreeClick routes clicks to
 * dialogs, other fragments or nested SettingsFragment pages. While resumed, it listens for
 * SharedPreferences changes, sets preferencesChanged and refreshes titles and summaries; onStop
 * then applies the pending changes and broadcasts settingsChangedAction once. Only the main page
 * also listens on the app event bus for profile updates, between onCreatePreferences and
 * onDestroy.
 */
package com.welriria.apis;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.ArrayList;

import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;
import app.home.MainActivity;
import model.Dictionary;
import model.JsonArray;
import Strings.NameBuilder;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String settingsChangedAction = NameBuilder.concat(ResortApplication.resourcePackage, ".settingsChanged");
	/**
	 * Parallel to refreshPrefKeys: index i in one array matches index i in the other, and both
	 * hold eight entries.
	 */
	public static final String[] controllerNames = new String[] {"ConditionsViewController","LiftsViewController","EventViewController","DealViewController","ParkingViewController","PhotoViewController","TrailViewController","CamViewController"};
	public static final String[] refreshPrefKeys = new String[] {"pref_refreshConditions","pref_refreshLifts","pref_refreshEvents","pref_refreshDeals","pref_refreshParking","pref_refreshPhotos","pref_refreshTrails","pref_refreshCams"};

	public MainActivity activity;
	public Bundle arguments;
	public Resources resources;

	/**
	 * Refresh key whose interval dialog is open; it is set just before the dialog is shown.
	 */
	public String pendingKey;
	public String prefType;
	/**
	 * pref_useCloud value captured at create time; onStop compares against it to detect a switch.
	 */
	public int initialCloudSetting;
	public int cloudEntriesResId;
	public int cloudValuesResId;
	/**
	 * Set by onSharedPreferenceChanged and cleared by onStop after the changes are applied and
	 * broadcast.
	 */
	public boolean preferencesChanged = false;

	public final BroadcastHandler refreshReceiver = new BroadcastHandler(this, 10);
	public final TimeSetListener timeSetListener = new TimeSetListener(this);

	public static SettingsFragment newInstance(String prefType) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		args.putString("prefType", prefType);
		args.putString("pageTitle", "Settings");
		return fragment;
	}

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		activity = (MainActivity)getActivity();
		arguments = getArguments();
		prefType = arguments.getString("prefType");
		resources = getResources();
		// Resolves the page by name in the app's resource package, so prefType must be the name of
		// an xml resource.
		int preferencesResId = resources.getIdentifier(prefType, "xml", ResortApplication.resourcePackage);
		final String key = prefType;

		setPreferencesFromResource(preferencesResId, key);

		if (prefType.equals("preferences_main"))
			ResortApplication.eventBus.registerReceiver(refreshReceiver, new IntentFilter(AccountManager.profileUpdatedAction));

		PreferenceScreen rootPref = getPreferenceScreen();
		// Replaces the initial "Settings" title with the loaded screen's own title.
		arguments.putString("pageTitle", rootPref.getTitle().toString());
		if (prefType.equals("preferences_main")) {
			if (!ResortApplication.dataStore.hasSeasons) {
				Preference p = rootPref.findPreference("pref_season");
				if (p != null)
					p.getParent().removePreference(p);
			}
		} else if (prefType.equals("preferences_track")) {
			// Any result other than 0 (success) drops the cloud option for devices without usable
			// Google Play services.
			if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(ResortApplication.appContext, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 0) {
				Preference p = rootPref.findPreference("pref_useCloud");
				if (p != null)
					p.getParent().removePreference(p);
			}
			// Runs after the possible removal; updateCloudEntries returns early when the
			// preference is gone.
			updateCloudEntries();
			if (!ResortApplication.stravaEnabled) {
				Preference p = rootPref.findPreference("pref_stravaconnect");
				if (p != null)
					p.getParent().removePreference(p);
			}
		} else if (prefType.equals("preferences_refresh")) {
			// Removes the refresh setting of every view that the resort does not list
			int titleIndex = 0;
			for (String controllerName : controllerNames) {
				JsonArray viewItems;
				// When themeId is 11, the view list comes from the MountainViews data instead of
				// the season data.
				if (ResortApplication.themeId == 11)
					viewItems = (JsonArray)((Dictionary)DataUtils.getData(null, "MountainViews")).getValue("viewItems");
				else
					viewItems = (JsonArray)ResortApplication.dataStore.seasonData.getValue("viewItems");
				ArrayList items = viewItems.items;
				int size = items.size();
				int counter = 0;
				for (int j = 0; j < size; j++) {
					Object obj = items.get(j);
					// Updates the summary of the current key; this runs once for every item
					// scanned.
					updateRefreshSummary(refreshPrefKeys[titleIndex]);
					if (((Dictionary)obj).getString("controllerName").equals(controllerName))
						break;
					counter++;
				}
				// counter reaches the list size only when no item matched; for example, three
				// items and none named CamViewController removes pref_refreshCams.
				if (counter == viewItems.items.size()) {
					rootPref.removePreference(findPreference(refreshPrefKeys[titleIndex]));
				}
				titleIndex++;
			}
		}
		initialCloudSetting = AppPrefs.getIntFromString("pref_useCloud");
	}

	@Override
	public final boolean onPreferenceTreeClick(Preference preference) {
		final String key = preference.getKey();
		// Only these keys log a screen view, labelled with the preference title.
		if (key.equals("preferences_track") || key.equals("pref_units") || key.equals("pref_season") || key.equals("pref_notifications") || key.equals("pref_analytics") || key.equals("pref_refreshDefaults") || key.equals("pref_system"))
			ResortApplication.logScreenView("Action", String.format("Settings: %s", preference.getTitle()));
		// Returning true marks the click as handled here; false lets the preference's default
		// handling run as well.
		if (key.equals("pref_manageAccount")) {
			AccountManager.getInstance().showManageDialog(activity, true);
			return false;
		} else if (key.equals("pref_notifications")) {
			TableFragment controller = PushViewController.newInstance(null);
			controller.args.putBoolean("hideHeader", true);
			activity.showFragment(controller);
			return false;
		} else if (key.equals("pref_useCloud")) {
			updateCloudEntries();
			return false;
		} else if (key.equals("preferences_track") || key.equals("preferences_refresh")) {
			// Nested pages open as a new SettingsFragment whose prefType is the clicked key.
			activity.showFragment(newInstance(key));
			return true;
		} else if (key.equals("pref_refreshConditions") || key.equals("pref_refreshLifts") || key.equals("pref_refreshEvents") || key.equals("pref_refreshDeals") || key.equals("pref_refreshParking") || key.equals("pref_refreshPhotos") || key.equals("pref_refreshTrails") || key.equals("pref_refreshCams")) {
			// Converts milliseconds to hours and minutes for the picker; for example, 5400000 ms
			// gives 90 min, which is 1 h 30 min.
			int totalMins = (int)(AppPrefs.getRefreshInterval(key)/60000L);
			int hours = totalMins/60;
			int minutes = totalMins%60;
			Dialog timeDialog = new RefreshIntervalDialog(activity, timeSetListener, hours, minutes, preference.getTitle());
			pendingKey = key;
			timeDialog.show();
			return true;
		} else if (key.equals("pref_refreshDefaults")) {
			for (int i = 0; i < refreshPrefKeys.length; i++) {
				// Writes -1 for every refresh key, then refreshes each summary to show the
				// resulting interval.
				AppPrefs.putRefreshInterval(-1L, refreshPrefKeys[i]);
				updateRefreshSummary(refreshPrefKeys[i]);
			}
			return false;
		} else if (key.equals("pref_system")) {
			Intent intent = new Intent();
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			// Opens the system app-details screen for this app's package.
			intent.setData(Uri.fromParts("package", ResortApplication.resourcePackage, null));
			startActivity(intent);
			return true;
		} else if (key.equals("pref_stravaconnect")) {
			MainActivity mainActivity = activity;
			ReceiverFragment receiverFragment = new ReceiverFragment();
			Bundle args = new Bundle();
			receiverFragment.setArguments(args);
			args.putString("pageTitle", "Strava");
			mainActivity.showFragment(receiverFragment);
			return true;
		}
		return false;
	}

	public final void updateCloudEntries() {
		ListPreference p = (ListPreference)findPreference("pref_useCloud");
		// The preference is removed when Play services are missing; then there is nothing to fill.
		if (p == null)
			return;
		// Two different entry and value array pairs are loaded, depending on whether the stored
		// setting is 0.
		if (AppPrefs.getIntFromString("pref_useCloud") == 0) {
			cloudEntriesResId = 2130903058;
			cloudValuesResId = 2130903061;
		} else {
			cloudEntriesResId = 2130903059;
			cloudValuesResId = 2130903062;
		}
		p.setEntries(p.getContext().getResources().getTextArray(cloudEntriesResId));
		p.setEntryValues(p.getContext().getResources().getTextArray(cloudValuesResId));
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// When tracking is allowed, the activity's menu items are removed while this page is
		// shown.
		if (activity.isTrackingAllowed())
			menu.clear();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(ResortApplication.instance.getColor(android.R.color.background_light));
		Drawable divider = ResortApplication.instance.getDrawable(2131231182);
		setDivider(divider);
		TypedValue tv = new TypedValue();
		int padding;
		// Top padding equals the theme's action bar height, with 96 px as the fallback when the
		// attribute cannot be resolved.
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			padding = TypedValue.complexToDimensionPixelSize(tv.data, resources.getDisplayMetrics());
		else
			padding = 96;
		view.setPadding(0, padding, 0, 0);
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public final void onDestroy() {
		if (prefType.equals("preferences_main"))
			ResortApplication.eventBus.unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		// Paired with onResume, so changes are only observed while the page is in the foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Titles are refreshed here because the values may have changed while the page was paused.
		if (prefType.equals("preferences_main")) {
			updateAccountSummary();
			updateListSummary("pref_units");
			updateListSummary("pref_season");
			updateListSummary("pref_analytics");
		} else if (prefType.equals("preferences_track")) {
			updateListSummary("pref_useCloud");
			updateListSummary("pref_stoplogs");
			updateListSummary("pref_suspend");
			updateListSummary("pref_replayrate");
		}
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// updateRefreshSummary returns true for any key that has a preference on this page, not
		// only refresh keys, so every shown setting marks the page as changed.
		if (updateRefreshSummary(key)) {
		    preferencesChanged = true;
			updateListSummary(key);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (prefType.equals("preferences_main"))
			ResortApplication.logScreenView("Action", "Settings");
	}

	@Override
	public final void onStop() {
		if (preferencesChanged) {
			if (prefType.equals("preferences_main")) {
				// Copies the units choice into the shared metric flag.
				DataUtils.metric = AppPrefs.getBoolFromString("pref_units");
			} else if (prefType.equals("preferences_track")) {
				int useCloud = AppPrefs.getIntFromString("pref_useCloud");
				// Only a real switch of the cloud setting restarts tracking; turning cloud on also
				// requests an upload of local logs and flags a first cloud run.
				if (initialCloudSetting != useCloud) {
					if (useCloud != 0) {
						ResortApplication.uploadLocalLogs = true;
						AppPrefs.putBool("cloudFirstRun", true);
					}
					LocationTracker tracker = LocationTracker.getInstance();
			        tracker.updateTrackingMode(20);
					ResortApplication.setUseCloud(useCloud);
				}
			    LocationTracker tracker = LocationTracker.getInstance();
			    int stopLogs = AppPrefs.getIntFromString("pref_stoplogs");
				// The stop-logs list value is used as an index, so it must stay within the bounds
				// of batteryThresholds.
				tracker.minBatteryLevel = LocationTracker.batteryThresholds[stopLogs];
				tracker.checkBatteryLevel();
			}
			// Broadcast once per stop, and the flag is cleared so the next stop without changes
			// does nothing.
			ResortApplication.broadcastIntent(settingsChangedAction);
			preferencesChanged = false;
		}
		super.onStop();
	}

	public final void updateAccountSummary() {
		if (prefType.equals("preferences_main")) {
			Preference p = findPreference("pref_manageAccount");
			// A signed-in user is detected by a non-null user id, and the title then shows the
			// profile's display name.
			if (AccountManager.getInstance().getUserId() != null)
				p.setTitle("Manage Profile:   Signed in as " + AccountManager.getInstance().profile.getString("display_name"));
			else
				p.setTitle("Profile & Account:  not signed in");
		}
	}

	public final void updateListSummary(String key) {
		Preference preference = findPreference(key);
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference)preference;
			// Only ListPreferences with entries get a title of the form "Label:  selected entry".
			if (listPreference.getEntries().length > 0) {
				int titleResId = 0;
				if (key.equals("pref_units"))
					titleResId = 2131952002;
				else if (key.equals("pref_season"))
					titleResId = 2131951990;
				else if (key.equals("pref_analytics"))
					titleResId = 2131951978;
				else if (key.equals("pref_useCloud"))
					titleResId = 2131951994;
				else if (key.equals("pref_stoplogs"))
					titleResId = 2131951982;
				else if (key.equals("pref_suspend"))
					titleResId = 2131951984;
				else if (key.equals("pref_replayrate"))
					titleResId = 2131951988;
				else if (key.equals("pref_stravaconnect"))
					titleResId = 2131951996;
				preference.setTitle(String.format("%s:  %s", resources.getString(titleResId), listPreference.getEntry()));
			}
		}
	}

	public final boolean updateRefreshSummary(String key) {
		Preference pref = findPreference(key);
		// Writes a summary only on the refresh page, and only for the eight refresh keys.
		if (pref != null && prefType.equals("preferences_refresh") && (key.equals("pref_refreshConditions") || key.equals("pref_refreshLifts") || key.equals("pref_refreshEvents") || key.equals("pref_refreshDeals") || key.equals("pref_refreshParking") || key.equals("pref_refreshPhotos") || key.equals("pref_refreshTrails") || key.equals("pref_refreshCams"))) {
			int totalMins = (int)(AppPrefs.getRefreshInterval(key)/60000L);
			int hours = totalMins/60;
			int minutes = totalMins%60;
			// Examples: 45 gives "45 min", 120 gives "2 hr", 90 gives "1 hr 30 min", and 0 gives
			// "0 min".
			pref.setSummary(hours == 0 ? String.format("%d min", minutes) : minutes == 0 ? String.format("%d hr", hours) : String.format("%d hr %d min", hours, minutes));
		}
		// The return value reports only whether the key exists on this page.
		return pref != null;
	}
}
