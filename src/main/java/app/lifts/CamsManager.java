package app.lifts;

import android.content.IntentFilter;
import android.graphics.Bitmap;

import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.receivers.MultiActionReceiver;
import app.touch.Dispatcher2;
import model.Dictionary;
import model.JsonArray;
import okhttp3.Request;

/**
 * The webcams: the list and page settings from the bundled Cams[_summer] plist, or, where that
 * names a "camsURL" list feed, the cams read from it (cached in CamsList.plist), their still
 * images (kept in an LRU cache and refreshed after pref_refreshCams) and their stream URLs.
 * getInstance creates the one instance lazily.
 */
public final class CamsManager
{
	public static final String camsUpdatedAction = ResortApplication.resourcePackage + ".camsUpdated";
	/** noteIndex is the cam index, with 0x200 set when loading its image failed. */
	public static final String camUpdatedAction = ResortApplication.resourcePackage + ".camUpdated";

	public static CamsManager instance = null;

	public Dictionary camsConfig;
	public JsonArray cams;
	public JsonArray activeCams;
	public final ImageCache imageCache = new ImageCache(12);
	public boolean fetchInProgress;
	public Date lastModified;

	public static CamsManager getInstance() {
		if (instance == null) {
			instance = new CamsManager();
		}
		return instance;
	}

	public CamsManager() {
		MultiActionReceiver receiver = new MultiActionReceiver(this, 8);
		IntentFilter filter = new IntentFilter(".appToForeground");
		filter.addAction(".networkOn");
		filter.addAction(".switchSeason");
		ResortApplication.eventBus.registerReceiver(receiver, filter);
		reload();
	}

	/**
	 * Reads the cam list feed into activeCams. True when the text parsed; the list then becomes
	 * the shown one.
	 */
	public static boolean parseCams(CamsManager manager, String body) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			reader.setContentHandler(new CameraListHandler(manager));
			reader.parse(new InputSource(new StringReader(body)));
			manager.cams = manager.activeCams;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Loads the settings for the current season and starts over with their cams.
	 */
	public final void reload() {
		Dictionary config = ResortApplication.dataStore.summerSeason ? (Dictionary) DataUtils.loadPlist(null, "Cams_summer") : null;
		if (config == null) {
			config = (Dictionary) DataUtils.loadPlist(null, "Cams");
		}
		this.camsConfig = config != null ? config : new Dictionary();
		this.imageCache.evictAll();
		if (this.camsConfig.getString("camsURL") != null) {
			JsonArray cached = (JsonArray) DataUtils.loadPlist(ResortApplication.cacheDir, "CamsList.plist");
			this.activeCams = cached != null ? cached : new JsonArray(10);
			this.cams = this.activeCams;
			requestCams();
		} else {
			JsonArray listed = this.camsConfig.getArray("cams");
			this.cams = listed != null ? listed : new JsonArray(0);
		}
		// Cams whose stream is found through a lookup get their videoURL once it answers.
		for (Object item : this.cams.items) {
			Dictionary cam = (Dictionary) item;
			String lookup = cam.getString("videoLookupURL");
			if (lookup != null) {
				ResponseCache.fetch(new Request.Builder().url(lookup).build(), new FeedLoadCallback(this, cam, 0));
			}
		}
		ResortApplication.broadcastIntent(camsUpdatedAction);
	}

	/**
	 * Asks the list feed for changes (If-None-Match with the last ETag), at most once per
	 * pref_refreshCams interval and one request at a time.
	 */
	public final void requestCams() {
		String url = this.camsConfig.getString("camsURL");
		if (url == null || this.fetchInProgress || !ResortApplication.isNetworkAvailable()) {
			return;
		}
		Date lastCheck = AppPrefs.getDate("lastCamsCheck");
		if (lastCheck != null && System.currentTimeMillis() - lastCheck.getTime() < AppPrefs.getRefreshInterval("pref_refreshCams")) {
			return;
		}
		this.fetchInProgress = true;
		Request.Builder builder = new Request.Builder().url(url);
		String etag = AppPrefs.getString("lastCamsETag");
		if (etag != null) {
			builder.header("If-None-Match", etag);
		}
		ResponseCache.enqueue(builder.build(), new Dispatcher2(this, 13));
	}

	public final String getCamName(int index) {
		return ((Dictionary) this.cams.objectAt(index)).getString("name");
	}

	/**
	 * The cached still of a cam, or null. A missing or older image than pref_refreshCams starts
	 * one download ("request" marks it running); the cam's camUpdatedAction tells when it is in.
	 */
	public final Bitmap loadCamImage(int index) {
		if (index < 0 || index >= this.cams.items.size()) {
			return null;
		}
		Dictionary cam = (Dictionary) this.cams.objectAt(index);
		Bitmap image = (Bitmap) this.imageCache.get(String.format("cam_image%d", index));
		long loaded = cam.getLong("date");
		boolean stale = image == null || System.currentTimeMillis() - loaded > AppPrefs.getRefreshInterval("pref_refreshCams");
		String url = cam.getString("camURL");
		if (stale && url != null && cam.get("request") == null && ResortApplication.isNetworkAvailable()) {
			cam.putValue(true, "request");
			ResponseCache.fetchUrl(url, new ResponseHandler(this, index, cam));
		}
		return image;
	}
}
