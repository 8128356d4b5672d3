/*
 * Shows the leaderboard table: one account row, then the ranked entries of LeaderboardManager's
 * cached group. Tabs choose the statistic and the date span, and an options menu chooses the
 * order, a past season or a group. Choices are saved in AppPrefs, and updateDateRange writes the
 * chosen span as start_date and end_date into LeaderboardManager.leaderboardParams. onCreateView
 * restores the saved choices and must build the season tabs with setupSeasonTabs before selectTab,
 * because the tab indices depend on how many season tabs exist. Settings, account and leaderboard
 * broadcasts go to statsReceiver, and onResume refetches stale data and shows any pending privacy
 * or change notice.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.tabs.TabLayout;

import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.IsoDates;
import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import app.lifts.ResortMap;
import model.Dictionary;
import model.JsonArray;
import app.work.MultiTypeHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LeaderboardFragment extends TableFragment {
   public View customDateLayout;
   public TextView dateRangeText;
   public TextView groupText;
   public DatePicker customStartPicker;
   public DatePicker customEndPicker;
   public TabLayout modeTabs;
   public TabLayout seasonTabs;
   /**
    * Set true only at the end of onCreateView, once every view field above has been assigned.
    */
   public boolean viewCreated;
   public String seasonYear;
   /**
    * Indices of the optional stat tabs within modeTabs; -1 means that tab was not added.
    */
   public int daysTabIndex = -1;
   public int verticalTabIndex = -1;
   public int tracksTabIndex = -1;
   /**
    * A single scratch calendar, reused for reading and splitting dates rather than allocated per
    * call.
    */
   public final GregorianCalendar calendar = new GregorianCalendar();
   public final SegmentSelectionListener seasonTabListener = new SegmentSelectionListener(this, 0);
   public final SegmentSelectionListener modeTabListener = new SegmentSelectionListener(this, 1);
   public final BroadcastHandler statsReceiver = new BroadcastHandler(this, 0);
   public final ControllerResultListener leaderDetailListener = new ControllerResultListener(this, 1);
   /**
    * These labels run parallel to the first four statKeys: vertical, surface distance, average
    * speed and maximum speed.
    */
   public static final String[] imperialLabels;
   public static final String[] metricLabels;
   /**
    * The order matters. Indices 0-3 gate the vertical, distance, average and maximum order items;
    * 0 or 1 gates the Vert tab, 4 the Days tab and 5 the Tracks tab.
    */
   public static final String[] statKeys;
   public static final SimpleDateFormat monthFormat;
   public static final SimpleDateFormat monthDayFormat;
   public static final SimpleDateFormat shortMonthDayFormat;

   @Override
   public final void tappedAt(IndexPath record) {
      // Only section 0, the single account row, responds to taps, and only when the app is not in
      // offline mode.
      if (record.section == 0 && !ResortApplication.offlineMode) {
         AccountManager.getInstance().showManageDialog(this.pa, false);
      }
   }

   @Override
   public final BaseCellHolder holderForType(int type) {
      return new LeaderboardViewHolder(this);
   }

   @Override
   public final int numberOfSections() {
      return 2;
   }

   @Override
   public final int numberOfRowsInSection(int section) {
      // With no cached group, both sections are empty. Otherwise section 0 has one row and section
      // 1 has one row per leaderboard entry.
      Dictionary group = LeaderboardManager.getInstance().cachedGroup;
      if (group != null) {
         if (section == 0) {
            return 1;
         }
         return ((JsonArray) group.objectForKey("leaderboard")).items.size();
      }
      return 0;
   }

   @Override
   public final String titleForFooterInSection(int section) {
      // Section 0 gets a one-space footer title, which is non-null but shows no text.
      if (section == 0) {
         return " ";
      }
      return null;
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.resID = R.layout.recycler_view;
      this.isGrouped = true;
      this.footersEnabled(true);
      // The filter covers settings changes, sign-in changes and each leaderboard update broadcast;
      // matching intents are handed to statsReceiver through lReceiver.
      this.lFilter = new IntentFilter(SettingsFragment.settingsChangedAction);
      this.lFilter.addAction(AccountManager.authChangedAction);
      this.lFilter.addAction(LeaderboardManager.leaderSummaryAction);
      this.lFilter.addAction(LeaderboardManager.leaderUserInfoUpdatedAction);
      this.lFilter.addAction(LeaderboardManager.leaderImageLoadedAction);
      this.lFilter.addAction(LeaderboardManager.leadUserUpdatedAction);
      this.lFilter.addAction(LeaderboardManager.leadLogPostedAction);
      this.lFilter.addAction(LeaderboardManager.leaderErrorAction);
      this.lFilter.addAction(LeaderboardManager.leaderGroupsUpdatedAction);
      this.lReceiver = this.statsReceiver;
      // Results posted under LeaderDetailController are delivered to leaderDetailListener, tied to
      // this fragment's lifecycle.
      this.getParentFragmentManager().setFragmentResultListener("LeaderDetailController", this, this.leaderDetailListener);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      View view = super.onCreateView(inflater, group, bundle);
      TabLayout tabs = (TabLayout) view.findViewById(R.id.segments);
      this.seasonTabs = tabs;
      // The season row starts with only a Season tab; for the current season, setupSeasonTabs
      // inserts Custom, Day, Week and Month ahead of it.
      TabLayout.Tab seasonTab = tabs.newTab();
      seasonTab.setText("Season");
      tabs.addTab(seasonTab);
      this.modeTabs = (TabLayout) view.findViewById(R.id.statTabs);
      Dictionary stats = ResortMap.defaultStats();
      // Vert is added when either vertical or surface distance is tracked, and it is index 0
      // whenever it is present.
      if (stats.boolForKey(statKeys[0]) || stats.boolForKey(statKeys[1])) {
         this.verticalTabIndex = 0;
         TabLayout modeTabs = this.modeTabs;
         TabLayout.Tab tab = modeTabs.newTab();
         tab.setText("Vert");
         modeTabs.addTab(tab);
      }

      if (stats.boolForKey(statKeys[4])) {
         // Days follows Vert: -1 + 1 gives 0 when Vert is absent, and 0 + 1 gives 1 when it is
         // present.
         this.daysTabIndex = this.verticalTabIndex + 1;
         TabLayout modeTabs = this.modeTabs;
         TabLayout.Tab tab = modeTabs.newTab();
         tab.setText("Days");
         modeTabs.addTab(tab);
      }

      if (stats.boolForKey(statKeys[5])) {
         // Tracks takes the next free index, which is 0, 1 or 2 depending on which tabs came
         // before it.
         this.tracksTabIndex = this.modeTabs.getTabCount();
         TabLayout modeTabs = this.modeTabs;
         TabLayout.Tab tab = modeTabs.newTab();
         tab.setText("Tracks");
         modeTabs.addTab(tab);
      }

      this.modeTabs.addOnTabSelectedListener(this.modeTabListener);
      // Let the first stat tab size to its content instead of sharing the width.
      View firstTab = (LinearLayout) ((LinearLayout) this.modeTabs.getChildAt(0)).getChildAt(0);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstTab.getLayoutParams();
      layoutParams.width = -2;
      layoutParams.weight = 0.0F;
      firstTab.setLayoutParams(layoutParams);
      this.dateRangeText = (TextView) view.findViewById(R.id.seasonLabel);
      this.dateRangeText.setOnClickListener(new DispatchClickListener(this, 0));
      this.groupText = (TextView) view.findViewById(R.id.groupText);
      this.customDateLayout = inflater.inflate(R.layout.custom_date_picker, null);
      ((TextView) this.customDateLayout.findViewById(R.id.timelineHelpLabel)).setVisibility(8);
      this.customStartPicker = (DatePicker) this.customDateLayout.findViewById(R.id.startDatePicker);
      this.customEndPicker = (DatePicker) this.customDateLayout.findViewById(R.id.endDatePicker);
      ResortMap dataStore = ResortApplication.dataStore;
      // Both pickers are limited to the current season's range, with primary as the start and
      // secondary as the end.
      MultiTypeHolder range = dataStore.seasonRange(dataStore.currentYear);
      Date seasonEnd = (Date) range.secondary;
      Date seasonStart = (Date) range.primary;
      this.customStartPicker.setMinDate(seasonStart.getTime());
      this.customStartPicker.setMaxDate(seasonEnd.getTime());
      this.customEndPicker.setMinDate(seasonStart.getTime());
      this.customEndPicker.setMaxDate(seasonEnd.getTime());
      Date startDate = AppPrefs.getDate("leadCustomStartDate");
      Calendar calendar = this.calendar;
      calendar.setTime(startDate);
      // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH, which match the
      // arguments updateDate expects.
      this.customStartPicker.updateDate(calendar.get(1), calendar.get(2), calendar.get(5));
      calendar.setTime(AppPrefs.getDate("leadCustomEndDate"));
      this.customEndPicker.updateDate(calendar.get(1), calendar.get(2), calendar.get(5));
      // Only the start picker gets a change listener.
      this.customStartPicker.setOnDateChangedListener(new DateChangeListener(this));
      // leadSelectedOrder is used directly as a modeTabs index, so it must be below the number of
      // stat tabs added above.
      this.modeTabs.getTabAt(AppPrefs.getInt("leadSelectedOrder")).select();
      this.setupSeasonTabs();
      // With a past season saved, only the Season tab exists, so only mode 4 has a tab to select.
      this.selectTab(AppPrefs.getInt("leadSpanMode"));
      Dictionary userGroup = LeaderboardManager.getInstance().findGroupById(LeaderboardManager.getInstance().userGroupId);
      // The group label shows the name of the group matching userGroupId, or stays empty when no
      // group matches.
      this.groupText.setText(userGroup != null ? userGroup.stringForKey("group_name") : null);
      this.viewCreated = true;
      return view;
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      int groupId = item.getGroupId();
      // Menu groups are tested first; the help item is matched by its id only when the item
      // belongs to none of these groups.
      if (groupId == R.id.orderGroupItems) {
         // The item's order value is stored here, and onCreateOptionsMenu later checks the item
         // with that order.
         AppPrefs.putInt(item.getOrder(), "leadOrderMode");
         this.modeTabs.getTabAt(0).select();
         item.setChecked(true);
         return true;
      } else if (groupId == R.id.seasonGroup) {
         // Season item ids are offsets from the current season (0 for the current one, 1 for the
         // one before, and so on), as set in onCreateOptionsMenu. The offset is saved, the season
         // tabs are rebuilt for it, the Season tab is selected and the date range is recomputed
         // for that season.
         AppPrefs.putInt(itemId, "leadSeasonOffset");
         this.setupSeasonTabs();
         this.selectTab(4);
         this.updateDateRange(4, itemId);
         item.setChecked(true);
         return true;
      } else if (groupId == R.id.sharingGroup) {
         GroupsController groupsController = new GroupsController();
         groupsController.args.putString("pageTitle", "Location Sharing");
         // The groups screen is opened with sharingMode turned off.
         groupsController.sharingMode = false;
         this.pa.showFragmentWithTitle(groupsController, "User & Group Settings");
         return true;
      } else if (groupId == R.id.allGroupsGroup) {
         // Item id 0 is the Public Leaderboard entry, and any positive id is a group_id from the
         // memberships list. Either way, the chosen id becomes userGroupId before the leaderboard
         // is fetched again.
         if (itemId > 0) {
            Dictionary group = LeaderboardManager.getInstance().findGroupById(itemId);
            LeaderboardManager.getInstance().userGroupId = itemId;
            this.groupText.setText(group != null ? group.stringForKey("group_name") : null);
         } else {
            LeaderboardManager.getInstance().userGroupId = 0;
            this.groupText.setText(null);
         }
         LeaderboardManager.getInstance().fetchLeaderboard();
         item.setChecked(true);
         return true;
      } else if (itemId == R.id.leaderboardHelp) {
         WebViewController controller = WebViewController.newInstance("file:///android_asset/help/Leaderboard.html", "Leaderboard");
         this.pa.pushFragment(controller, "leaderInfo");
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // When tracking is not allowed, the menu is left untouched.
      if (this.pa.isTrackingAllowed()) {
         menu.clear();
         inflater.inflate(R.menu.leaderboard, menu);
         if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setGroupDividerEnabled(true);
         } else {
            menu.setGroupDividerEnabled(true);
         }

         Menu orderMenu = menu.findItem(R.id.leaderboardOrderGroup).getSubMenu();
         Dictionary stats = ResortMap.defaultStats();
         // Each order choice is removed when its statistic is not enabled in the resort's default
         // stats.
         if (!stats.boolForKey(statKeys[0])) {
            orderMenu.removeItem(R.id.orderByVertical);
         }

         if (!stats.boolForKey(statKeys[1])) {
            orderMenu.removeItem(R.id.orderByDistance);
         }

         if (!stats.boolForKey(statKeys[2])) {
            orderMenu.removeItem(R.id.orderByAvg);
         }

         if (!stats.boolForKey(statKeys[3])) {
            orderMenu.removeItem(R.id.orderByMax);
         }

         orderMenu.setGroupCheckable(R.id.orderGroupItems, true, true);
         // Items are matched by their order value, which is the value onOptionsItemSelected
         // stores, not by their id.
         int orderMode = AppPrefs.getInt("leadOrderMode");
         for (int index = 0; index < orderMenu.size(); ++index) {
            MenuItem orderItem = orderMenu.getItem(index);
            if (orderItem.getGroupId() == R.id.orderGroupItems && orderItem.getOrder() == orderMode) {
               orderItem.setChecked(true);
            }
         }

         ResortMap dataStore = ResortApplication.dataStore;
         // Past seasons are listed only when the current year is later than leaderboardBaseYear,
         // that is, when there is more than one season.
         if (dataStore.currentYear > dataStore.resortData.intForKey("leaderboardBaseYear")) {
            // Past seasons are listed after the order items, newest first.
            int itemCount = orderMenu.size();
            ResortMap store = ResortApplication.dataStore;
            int baseYear = store.resortData.intForKey("leaderboardBaseYear");
            ArrayList years = new ArrayList(10);

            // Years run from currentYear down to baseYear, so the list index equals the season
            // offset. With baseYear two below currentYear there are three entries, with offsets 0,
            // 1 and 2.
            for (int year = store.currentYear; year >= baseYear; --year) {
               years.add(Integer.valueOf(year));
            }

            Dictionary seasons = store.buildSeasonOptions(years, false);

            for (int index = 0; index < seasons.entries.size(); ++index) {
               // Each season item uses its index as its id, which onOptionsItemSelected saves as
               // leadSeasonOffset. Its order is the index plus the earlier item count, so seasons
               // sort after the order items. Labels come from buildSeasonOptions, keyed by the
               // index as a decimal string.
               MenuItem seasonItem = orderMenu.add(R.id.seasonGroup, index, index + itemCount,
                     seasons.stringForKey(String.format("%d", Integer.valueOf(index))));
               if (index == AppPrefs.getInt("leadSeasonOffset")) {
                  seasonItem.setChecked(true);
               }
            }

            orderMenu.setGroupCheckable(R.id.seasonGroup, true, true);
         }

         Menu groupMenu = menu.findItem(R.id.groupSelectGroup).getSubMenu();
         // A fixed item in the group submenu gets the help icon, tinted dark blue.
         groupMenu.findItem(2131362304).setIcon(ResortApplication.tintedDrawable(R.drawable.help, ResortApplication.instance.getColor(R.color.darkBlue)));
         // The public and group entries appear only when the user belongs to at least one group.
         if (LeaderboardManager.getInstance().groupMemberships.items.size() > 0) {
            groupMenu.add(R.id.allGroupsGroup, 0, 0, "Public Leaderboard").setIcon(ResortApplication.tintedDrawable(R.drawable.earth, ResortApplication.instance.getColor(R.color.darkBlue)));
            Drawable groupIcon = ResortApplication.tintedDrawable(R.drawable.groups, ResortApplication.instance.getColor(R.color.darkBlue));
            int groupCount = LeaderboardManager.getInstance().groupMemberships.items.size();

            for (int index = 0; index < groupCount; ++index) {
               Dictionary group = (Dictionary) LeaderboardManager.getInstance().groupMemberships.objectAt(index);
               // Each group item carries its group_id as the item id, so the handler can set
               // userGroupId straight from the id.
               groupMenu.add(R.id.allGroupsGroup, group.intForKey("group_id"), 0, group.stringForKey("group_name")).setIcon(groupIcon);
            }

            groupMenu.setGroupCheckable(R.id.allGroupsGroup, true, true);
            // The current userGroupId picks the checked item, and 0 checks the Public Leaderboard
            // entry.
            groupMenu.findItem(LeaderboardManager.getInstance().userGroupId).setChecked(true);
         }

         this.pa.tintMenuIcons(menu);
      }
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.showLeaderboardAlerts();
      // Refresh the summary after an hour and the leaderboard after two hours.
      LeaderboardManager manager = LeaderboardManager.getInstance();
      // A null date means the data has never been fetched, so it is fetched at once.
      if (manager.lastSummaryDate == null || System.currentTimeMillis() > manager.lastSummaryDate.getTime() + 3600000L) {
         manager.fetchSummary(null);
      }
      if (LeaderboardManager.getInstance().lastLeaderboardDate != null
            && System.currentTimeMillis() <= LeaderboardManager.getInstance().lastLeaderboardDate.getTime() + 7200000L) {
         return;
      }
      LeaderboardManager.getInstance().fetchLeaderboard();
   }

   @Override
   public final void onStart() {
      super.onStart();
      ResortApplication.logScreenView("Activity", "Leaderboard");
   }

   public final void showLeaderboardAlerts() {
      // The privacy notice appears while consent has not been recorded and a user is signed in.
      // Its OK button, LeaderboardDialogClickListener(4), records consent and broadcasts
      // leadUserUpdatedAction, which this fragment listens for. Returning here keeps this call to
      // at most one alert.
      if (!AppPrefs.getBool("leaderConsentOK") && LeaderboardManager.getInstance().currentUserId != null) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.pa, 2132017469).setTitle("Your Privacy");
         builder.setMessage("You have allowed the app to post your tracking statistics to the leaderboard. It will identify you by the Display Name you provided in your account, along with any picture you have provided.");
         builder.setPositiveButton("OK", new LeaderboardDialogClickListener(4));
         this.pa.showAlert(builder.create(), "ConsentAlert", false, false);
         return;
      }
      // For theme 17 only, the change notice is gated by DataUtils.isSameDay against
      // leaderChangeFlaggedDate and by leaderChangeFlaggedCount being below 4. The count is handed
      // to LeaderFlagClickListener.
      if (ResortApplication.themeId == 17 && !DataUtils.isSameDay(null, AppPrefs.getDate("leaderChangeFlaggedDate"))) {
         int flaggedCount = AppPrefs.getInt("leaderChangeFlaggedCount");
         if (flaggedCount < 4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.pa, 2132017469).setTitle("Leaderboard Change");
            builder.setMessage("Hello Skier. Moving forward, the public leaderboard will now display only 'Days Skied'.\n\nWhile 'Vertical Skied' and other stats will no longer appear on the public leaderboard, you can still track them within the app.\n\nThanks, Example Peak Resort.");
            builder.setPositiveButton("OK", new LeaderFlagClickListener(flaggedCount));
            this.pa.showAlert(builder.create(), "ConsentAlert", false, false);
         }
      }
   }

   public final void setupSeasonTabs() {
      SegmentSelectionListener listener = this.seasonTabListener;
      // The listener is detached while tabs are added or removed, so selection changes caused by
      // the rebuild are not handled; it is attached again at the end.
      this.seasonTabs.removeOnTabSelectedListener(listener);
      if (AppPrefs.getInt("leadSeasonOffset") != 0) {
         // Past seasons only keep the season tab.
         if (this.seasonTabs.getTabCount() == 5) {
            this.seasonTabs.removeTabAt(0);
            this.seasonTabs.removeTabAt(0);
            this.seasonTabs.removeTabAt(0);
            this.seasonTabs.removeTabAt(0);
            this.seasonTabs.setSelectedTabIndicatorColor(Color.parseColor("#00FFFFFF"));
            this.seasonTabs.setEnabled(false);
         }
      } else if (this.seasonTabs.getTabCount() == 1) {
         TabLayout tabs = this.seasonTabs;
         TabLayout.Tab tab = tabs.newTab();
         tab.setText("Custom");
         tabs.addTab(tab, 0);
         tabs = this.seasonTabs;
         tab = tabs.newTab();
         tab.setText("Day");
         tabs.addTab(tab, 1);
         tabs = this.seasonTabs;
         tab = tabs.newTab();
         tab.setText("Week");
         tabs.addTab(tab, 2);
         tabs = this.seasonTabs;
         tab = tabs.newTab();
         tab.setText("Month");
         tabs.addTab(tab, 3);
         this.seasonTabs.setSelectedTabIndicatorColor(ResortApplication.instance.getColor(R.color.yellow));
         this.seasonTabs.setEnabled(true);
      }

      this.seasonTabs.addOnTabSelectedListener(listener);
   }

   public final void selectTab(int index) {
      // Mode 4 means the last tab, which is Season both at index 4 with five tabs and at index 0
      // with one. A past season is labelled with seasonYear, the value set by the latest
      // updateDateRange call.
      if (index == 4) {
         TabLayout tabs = this.seasonTabs;
         TabLayout.Tab tab = tabs.getTabAt(tabs.getTabCount() - 1);
         tab.select();
         tab.setText(AppPrefs.getInt("leadSeasonOffset") == 0 ? "Season" : this.seasonYear + " Season");
         return;
      }
      // Other modes index the tab directly, which works only while the five-tab layout is in
      // place.
      this.seasonTabs.getTabAt(index).select();
   }

   public final void updateDateRange(int mode, int seasonOffset) {
      ResortMap dataStore = ResortApplication.dataStore;
      // The season year is the current year minus the offset, clamped so it is never below
      // leaderboardBaseYear.
      int year = dataStore.currentYear - seasonOffset;
      if (year < dataStore.resortData.intForKey("leaderboardBaseYear")) {
         year = ResortApplication.dataStore.resortData.intForKey("leaderboardBaseYear");
      }

      this.seasonYear = String.format("%d", Integer.valueOf(year));
      // Seasons that span two years get the next year's short form appended: year - 1999 turns
      // 2013 into "2013-14".
      if (ResortApplication.dataStore.wrapsYear) {
         this.seasonYear = this.seasonYear + String.format("-%d", Integer.valueOf(year - 1999));
      }

      Date start;
      Date end;
      if (mode == 4) {
         MultiTypeHolder range = ResortApplication.dataStore.seasonRange(year);
         start = (Date) range.primary;
         end = (Date) range.secondary;
         // A past season leaves the range text empty, and the Season tab carries the year instead.
         this.dateRangeText.setText(seasonOffset == 0 ? this.seasonYear : "");
      } else {
         Date now = new Date();
         Calendar calendar = this.calendar;
         calendar.setTime(now);
         // Calendar fields 5, 7, 2 and 1 are DAY_OF_MONTH, DAY_OF_WEEK (Sunday is 1), zero-based
         // MONTH and YEAR. month is made 1-based because makeDate takes 1-based months.
         int day = calendar.get(5);
         int weekday = calendar.get(7);
         int monthIndex = calendar.get(2);
         int month = monthIndex + 1;
         int currentYear = calendar.get(1);
         DateFormat shortFormat = shortMonthDayFormat;
         switch (mode) {
            case 0:
               // DatePicker months are zero-based, so +1 gives the 1-based month that makeDate
               // takes.
               start = DataUtils.makeDate(this.customStartPicker.getDayOfMonth(), this.customStartPicker.getMonth() + 1, this.customStartPicker.getYear());
               end = DataUtils.makeDate(this.customEndPicker.getDayOfMonth(), this.customEndPicker.getMonth() + 1, this.customEndPicker.getYear());
               this.dateRangeText.setText(" " + shortFormat.format(start) + "-" + shortFormat.format(end) + " ");
               break;
            case 1:
               // Day mode both starts and ends today.
               start = DataUtils.makeDate(day, month, currentYear);
               this.dateRangeText.setText(monthDayFormat.format(start));
               end = start;
               break;
            case 2:
               // The week runs Sunday to Saturday. On a Wednesday (weekday 4) that is the 10th,
               // weekStart is 10 - 3 = 7 and the week ends on the 13th.
               int weekStart = day - (weekday - 1);
               start = DataUtils.makeDate(weekStart, month, currentYear);
               end = DataUtils.makeDate(weekStart + 6, month, currentYear);
               this.dateRangeText.setText(shortFormat.format(start) + "-" + shortFormat.format(end));
               break;
            case 3:
               start = DataUtils.makeDate(1, month, currentYear);
               // The month ends just before the first day of the next month.
               end = new Date(DataUtils.makeDate(1, monthIndex + 2, currentYear).getTime() - ResortApplication.sessionTimeout);
               this.dateRangeText.setText(monthFormat.format(start));
               break;
            default:
               // Any other mode leaves both dates null.
               end = null;
               start = null;
         }
      }

      // Only custom mode styles the text as a date box with a background; the other modes use a
      // fixed text color and no background.
      if (mode == 0) {
         this.dateRangeText.setTextColor(ResortApplication.instance.getColor(2131100484));
         this.dateRangeText.setBackground(ResortApplication.instance.getDrawable(R.drawable.datebg));
      } else {
         this.dateRangeText.setTextColor(-16777216);
         this.dateRangeText.setBackground(null);
      }

      // The chosen span is stored as ISO dates in the leaderboard request parameters; no fetch is
      // started here.
      LeaderboardManager.getInstance().leaderboardParams.setObject(IsoDates.formatIsoDate(start), "start_date");
      LeaderboardManager.getInstance().leaderboardParams.setObject(IsoDates.formatIsoDate(end), "end_date");
   }

   static {
      imperialLabels = new String[]{"Vertical ft", "Surface mi", "Avg mph", "Max mph"};
      metricLabels = new String[]{"Vertical m", "Surface km", "Avg km/h", "Max km/h"};
      statKeys = new String[]{"total_distance_vertical", "total_distance_surface", "speed_average", "speed_max", "total_days_skied", "total_tracks"};
      // LLLL gives the standalone full month name, MMMM d the full month with the day, and MMM d
      // the abbreviated month with the day.
      monthFormat = new SimpleDateFormat("LLLL");
      monthDayFormat = new SimpleDateFormat("MMMM d");
      shortMonthDayFormat = new SimpleDateFormat("MMM d");
   }
}
