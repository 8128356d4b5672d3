/*
 * Lazy singleton that holds the popup and tile notice dictionaries restored from stored XML,
 * together with a notice URL template that takes the resort id. On first use it registers a
 * receiver on the app event bus for the foreground and network-on actions.
 */
package app.lifts;

import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;

import model.Dictionary;
import app.receivers.MultiActionReceiver;

import java.util.Date;

/**
 * Holds the notice popup and tile dictionaries.
 */
public final class NoticeManager {

	public static NoticeManager instance = null;

	public static NoticeManager getInstance() {
		if (instance == null) {
			NoticeManager nm = new NoticeManager();
			MultiActionReceiver receiver = new MultiActionReceiver(nm, 16);
			IntentFilter filter = new IntentFilter(".appToForeground");
			filter.addAction(".networkOn");
			ResortApplication.eventBus.registerReceiver(receiver, filter);
			instance = nm;
			instance.popupDictionary = (Dictionary) AppPrefs.parseStoredXml("popupDictionary");
			instance.tileDictionary = (Dictionary) AppPrefs.parseStoredXml("tileDictionary");

			ColorDrawable colorDrawable = ResortApplication.transparentColor;
			instance.noticeUrl = "https://notices.example/getNoticeDictionary?resortId=%s";
		}
		return instance;
	}

	public Dictionary popupDictionary;
	public Dictionary tileDictionary;
	public String noticeUrl;
	public boolean noticeShown;

	/**
	 * True only while a popup dictionary exists and the current time lies strictly between its
	 * startDate and endDate; a missing or unparsable date gives false.
	 */
	public boolean isActiveNow() {
		if (popupDictionary == null)
			return false;
		try {
			Date now = new Date();
			Date start = IsoDates.parseIsoDate(popupDictionary.getString("startDate"));
			Date end = IsoDates.parseIsoDate(popupDictionary.getString("endDate"));
			return now.after(start) && now.before(end);
		} catch (Exception ignore) {
			return false;
		}
	}
}
