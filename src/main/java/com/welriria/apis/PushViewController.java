/*
 * Shows two tabs over PushManager data. Tab 0 lists recent messages, with one section per entry of
 * pendingTags and a header naming its day. Tab 1 lists the allowed topics from allowedTags, whose
 * "enabled" flags are worked out in onResume. The "hideHeader" argument starts on tab 1 and hides
 * the tab bar. On resume, if a minute has passed since the last fetch, a history request goes out
 * through PushManager with a spinner that onPause clears, and a BroadcastHandler listens for the
 * push-history action. Tapping a row opens its "url" in a WebViewController.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pushwoosh.tags.TagsBundle;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.PushManager;
import app.lifts.RegionManager;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonArray;

// recent Pushwoosh messages and subscribed topics, on two tabs
//
public class PushViewController extends TableFragment {
	
	/**
	 * 0 for messages, 1 for topics; each data method below branches on it.
	 */
	int activeTabIndex;
	private final TabLayout.OnTabSelectedListener headerListener = new TabSelectedListener(this, 0);
	
	/**
	 * Formats such as "3:05 PM" for times and "Saturday March 2" for section headers.
	 */
	private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a");
	private static final SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE LLLL d");
	private final Runnable refreshTask = new DeferredTask( 1);
	private final BroadcastReceiver receiver = new BroadcastHandler(this, 14);
	
	public static PushViewController newInstance( Dictionary notice) {
		PushViewController f = new PushViewController();
		// The page title is always "Subscribed Topics"; the argument is not read.
		f.args.putString( "pageTitle", "Subscribed Topics");
		
		return f;
	}
	
	public static Runnable getRefreshTask(PushViewController p) {
		return p.refreshTask;
	}
	
	public static SimpleDateFormat getTimeFormatter() {
		return timeFormatter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resID = R.layout.tab_content;
		
		isGrouped = true;
		
		lFilter = new IntentFilter( PushManager.pushHistoryAction);
		lReceiver = receiver;
				
		footersEnabled(true);
		
		// With "hideHeader" set the screen starts on the topics tab.
		activeTabIndex = args.getBoolean("hideHeader") ? 1 : 0;
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView( inflater, container, savedInstanceState);
        
        View tabPanel = view.findViewById(R.id.headerView);
        
        // When starting on topics the tab bar is hidden and no tab listener is added, so the
        // screen stays on that tab.
        if (activeTabIndex == 1) {
        	tabPanel.setVisibility(View.GONE);
        	return view;
        }

        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabPicker);

    	TabLayout.Tab newTabItem = tabs.newTab();
    	newTabItem.setText("Recent Messages");
    	tabs.addTab(newTabItem);

    	TabLayout.Tab secondItem = tabs.newTab();
    	secondItem.setText("Subscribed Topics");
    	tabs.addTab(secondItem);
    	
    	// Tab 0 is selected before the listener is attached, so this first selection is not
    	// reported to it.
    	tabs.getTabAt(0).select();
    	
        tabs.addOnTabSelectedListener( headerListener);

        return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// if we're returning and it's been a minute since last data fetch, do it
		PushManager manager = PushManager.getInstance();
		
		// Fetches only when the last fetch is more than 60000 ms (one minute) old; a fetch 30
		// seconds ago is skipped.
		if (System.currentTimeMillis() > manager.lastFetchDate.getTime() + 60000L) {
			if (ResortApplication.isNetworkAvailable()) {
				String appCode = ((Dictionary) ResortApplication.configDict.getObject("pushCode")).getString("productionCode");
				Dictionary request = new Dictionary();
				Dictionary body = new Dictionary();
				
				// Dictionary.put takes the value first and the key second: auth token, search by
				// application code, the production code as value, and at most 15 messages.
				request.put(manager.authToken, "auth");
				request.put("applicationCode", "searchBy");
				request.put(appCode, "value");
				request.put(15, "limitMessages");
				body.setValue("request", request);
				
				manager.postJson(body, "https://cp.pushwoosh.com/json/1.3/getPushHistory");
				ResortApplication.showSpinner("");
			} else {
				ResortApplication.showNoInternetAlert("Cannot retrieve messages");
			}
		}
		
		TagsBundle bundle = PushManager.getInstance().tagsBundle;
		
		if ( bundle != null) {
			// With the summary channel off, every topic is shown disabled.
			boolean canPush = PushManager.isSummaryChannelEnabled();
			
			for ( Object o : PushManager.getInstance().allowedTags.items) {
				Dictionary rule = (Dictionary) o;
				
				String tagName = rule.getString("pw_notification_tag_name");
				boolean isEnabled;
				
				if (canPush) {
					// base distance has different rules
					if ("basedistance".equals( tagName)) {
						// The "basedistance" topic is on only when local push is enabled in prefs
						// and the region manager's last location state is not -1.
						isEnabled = false;
						
						if (AppPrefs.getBool( "localPushEnabled")) {
							// the region manager must exist before its state is read
							RegionManager.getInstance();
							isEnabled = RegionManager.lastLocationState != -1;
						}
					} else {
						// Other topics are on when their tag holds a positive number; a missing
						// tag reads as 0.
						isEnabled = bundle.getInt(tagName, 0) > 0;
					}
				} else {
					isEnabled = false;
				}
				
				rule.put(isEnabled, "enabled");
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		ResortApplication.logScreenView( "Report", "Notifications");
	}
	
	@Override
	public void onPause() {
		ResortApplication.showSpinner(null);
		
		super.onPause();
	}

	public Dictionary dictionaryForSectionRow( IndexPath path) {
		// On the topics tab there is one section, so only the row is used; on the messages tab the
		// section picks a day list in pendingTags.
		if (activeTabIndex == 1)
			return (Dictionary) PushManager.getInstance().allowedTags.get(path.row);
		
		JsonArray section = (JsonArray) PushManager.getInstance().pendingTags.get(path.section);
		
		return (Dictionary) section.get(path.row);
	}
	
	@Override
	public int numberOfRowsInSection(int section) {
		if (activeTabIndex == 0) {
			JsonArray messages = (JsonArray) PushManager.getInstance().pendingTags.get(section);
			
			return messages.items.size();
		}
		
		return  PushManager.getInstance().allowedTags.items.size();
	}
	
	@Override
	public BaseCellHolder holderForType( int type) {
		// tabs have their own concrete view holders
		if (activeTabIndex == 0)
			return new PushRowHolder(this);
		
		return new PushNotificationViewHolder(this);
	}

	@Override
	public String titleForHeaderInSection(int section) {
		if (activeTabIndex == 0) {
			JsonArray messages = (JsonArray) PushManager.getInstance().pendingTags.get(section);
			
			if (messages.items.size() > 0) {
				// Only the first message's date is read to head the section.
				Dictionary item = (Dictionary) messages.get( 0);
				Date date = item.getDate("date");
				
				if (DataUtils.isSameDay( null, date))
				{
					return "Today";
				}
				else if (DataUtils.isSameDay( new Date( System.currentTimeMillis() - 86400000L), date))
				{
					return "Yesterday";
				}
				
				return dayFormatter.format( date);
			}
		}	
		
		return null;
	}
	
	@Override
	public int numberOfSections() {
		if (activeTabIndex == 0)
			return  PushManager.getInstance().pendingTags.items.size();

		return 1;
	}

	@Override
	public String titleForFooterInSection( int section) {
		String resortName = ResortApplication.dataStore.getDisplayName();
		
		// special cases for tabs
		if (activeTabIndex == 0){
			// The message info text appears only under the first day section, and only when it is
			// empty; with no messages the section count still needs pendingTags to hold that
			// entry.
			if (section == 0)
				if (((JsonArray) PushManager.getInstance().pendingTags.get(0)).items.size() == 0)
					return String.format( getString(R.string.push_message_info), resortName);
			
			return null;
		}
		else {
	    	// sections are fixed
	    	return	"Choose the topics on which the resort may send you messages.\n"
			+ "\nWhen you choose “All topics while I'm near " + resortName + "”, "
			+ "and you are at or near " + resortName + ", you will receive all messages, "
			+ "regardless of your other topic settings.";
		}	
	}

	@Override
	public void tappedAt(IndexPath path) {		
			// Both tabs open the row's "url" with its "title" as the page title.
			Dictionary message = dictionaryForSectionRow( path);
			Fragment detail = WebViewController.newInstance( message.getString( "url"),
				message.getString( "title"));
		
			pa.showFragment( detail);
	}

}
