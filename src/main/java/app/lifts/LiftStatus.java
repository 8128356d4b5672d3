/*
 * Keeps the resort's lift list and its live status. load reads the cached configuration for the
 * season, builds per-lift icons, geometry and colors, then starts refresh. refresh resets every
 * lift to unknown and walks the configured feed URLs one request at a time through refreshFrom;
 * each response comes back to onData or onFailure, which parse it into newLifts or waitTimesFeed
 * and call refreshFrom with the next index. When the list runs out, refreshFrom merges newLifts
 * into liftsData, rebuilds liftGroups, counts lifts and broadcasts liftsUpdatedAction. liftAt,
 * nearestBaseLift and nearestLift search liftsData by location.
 */
package app.lifts;

import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.Toast;

import app.receivers.MultiActionReceiver;

import com.welriria.app.R;

import model.CellSize;
import model.Dictionary;
import model.JsonArray;
import model.JsonNode;
import model.JsonNumber;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Request;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.callbacks.FeedListener;

public final class LiftStatus implements FeedListener {
	/**
	 * Broadcast by refreshFrom once a refresh has merged its results into liftsData and
	 * liftGroups.
	 */
	public static final String liftsUpdatedAction = ResortApplication.resourcePackage + ".liftsUpdated";
	/**
	 * Default column keys: load fills keys from this array when the config has none, reading
	 * exactly its 10 entries.
	 */
	public static final String[] keyNames = {"status", "times", "duration", "rise", "length", "type", "capacity", "restaurant", "skipatrol", "restroom"};

	/* lift status modes */
	public static final int LIFT_CLOSED = 0;
	public static final int LIFT_OPEN = 1;
	public static final int LIFT_STANDBY = 2;
	public static final int LIFT_DELAYED = 3;
	/**
	 * Each lift's "status" holds one of these values as a CellSize; refresh sets every lift to
	 * LIFT_UNKNOWN before fetching, so a lift that no feed reports stays unknown after the merge.
	 */
	public static final int LIFT_UNKNOWN = 4;
	public static final int LIFT_EXPECTED = 5;

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	public static LiftStatus instance = null;
	/**
	 * Read once when the class is initialized, so ResortApplication.appContext must already be set
	 * by then.
	 */
	public static final String[] liftStatusNames = ResortApplication.appContext.getResources().getStringArray(R.array.liftStatusNames);

	/**
	 * Filled by load from the config's "iconColors" list, one color per index; fadedColors holds
	 * the same colors with the alpha byte masked.
	 */
	public static final int[] iconColors = new int[7];
	public static final int[] fadedColors = new int[7];

	/**
	 * Null from the start of a refresh until refreshFrom finishes, then a CellSize holding the
	 * number of open lifts.
	 */
	public static CellSize statusSummary;
	/**
	 * Set by refreshFrom to the displayTitle of the URL being fetched; refresh clears it.
	 */
	public static String currentTitle;

	/**
	 * Builds the instance lazily, which registers the broadcast receiver and loads the cached
	 * config.
	 */
	public static LiftStatus getInstance() {
		if(instance == null) {
			instance = new LiftStatus();
		}

		return instance;
	}

	/* fields */
	public Dictionary config;
	/**
	 * liftsData holds one Dictionary per lift and is updated in place by each merge; every
	 * liftGroups entry owns a "lifts" array that refreshFrom empties and refills.
	 */
	public JsonArray liftsData, liftGroups, keys;

	/* internal fields */
	public final String baseUrl;
	/**
	 * Collects the lift entries parsed from all feeds of one refresh; refreshFrom copies them into
	 * liftsData once every URL has been tried.
	 */
	public JsonArray newLifts;
	/**
	 * Root of the wait-times response, or null when that feed was not fetched in this refresh.
	 */
	public Dictionary waitTimesFeed;
	public String message;
	public SimpleDateFormat timestampFormat;
	public final SimpleDateFormat dayFormat;
	/**
	 * load sets lastRefresh to the epoch so the first refresh always runs, and only an error-free
	 * finish moves it forward; latestTimestamp starts at the epoch so that any parsed feed
	 * timestamp is later.
	 */
	public Date lastRefresh, parsedUpdate, latestTimestamp;
	/**
	 * 0 for a forced refresh; also passed to httpCache.load for each URL in the refresh.
	 */
	public long refreshThresholdMs;
	/**
	 * Number of lifts counted in the last merge (found in a feed and not marked ignoreInCount),
	 * whether open or not.
	 */
	public int openLiftCount;
	public Date lastFeedStatusFetch;
	public String updatedAt, lastUpdateLabel;
	public boolean siUnits = false;
	/**
	 * Weight applied to squared longitude differences in nearestBaseLift and nearestLift.
	 */
	public final double scaleSquared;
	/**
	 * Milliseconds, from the config's "defaultRefresh" seconds.
	 */
	public static long refreshIntervalMs;
	// Name of the area element being read, kept by LiftXmlHandler for the lifts inside it.
	public String feedTag;

	public int urlIndex;
	/**
	 * refreshing is true from the start of refresh until refreshFrom runs out of URLs, and blocks
	 * a second refresh meanwhile; hadError is set by any failed, unparsable or unsupported
	 * response.
	 */
	public boolean hadError, refreshing, includeDwell;
	/**
	 * Minutes since midnight, compared with each URL's startTime and endTime.
	 */
	public int currentMinute;

	/* constructor */
	public LiftStatus() {
		// baseUrl and dayFormat must be set before load runs, since load ends with refresh(true),
		// which uses both.
		baseUrl = ResortApplication.apiBaseUrl;
		dayFormat = new SimpleDateFormat("EEEE");

		// Listens for the foreground, season-switch and network-on actions on the app's event bus.
		MultiActionReceiver receiver = new MultiActionReceiver(this, 14);
		IntentFilter filter = new IntentFilter(".appToForeground");
		filter.addAction(".switchSeason");
		filter.addAction(".networkOn");
		ResortApplication.eventBus.registerReceiver(receiver, filter);

		// Derived from the data store's scale; scaleSquared is used only as a longitude weight.
		double scale = 111111.0 / ResortApplication.dataStore.scale;
		scaleSquared = scale * scale;

		// Runs last so that every final field is assigned before refresh reads it.
		load();
	}

	/* get the status of all lifts */
	public final boolean refresh(boolean forceRefresh) {
		// Without a config there are no URLs to fetch, so no refresh starts.
		if(config == null) {
			return false;
		}

		// A forced refresh uses a threshold of 0, so the age check below passes for any past
		// lastRefresh.
		refreshThresholdMs = forceRefresh ? 0 : AppPrefs.getRefreshInterval("pref_refreshLifts");

		// Example: a 600000 ms threshold with the last refresh 300000 ms ago skips the whole block
		// and returns the current refreshing flag.
		if(!refreshing && System.currentTimeMillis() - lastRefresh.getTime() > refreshThresholdMs) {
			/* reset status to unknown */
			for(Object node : liftsData.items) {
				Dictionary item = (Dictionary)node;
				// Lifts the feeds do not report keep LIFT_UNKNOWN and lose any previous wait time.
				item.putNode("status", new CellSize(LiftStatus.LIFT_UNKNOWN));
				item.remove("waitTime");
			}

			statusSummary = null;
			updatedAt = null;
			parsedUpdate = null;
			currentTitle = null;
			// Full weekday name of today, from the "EEEE" pattern.
			lastUpdateLabel = dayFormat.format(new Date());
			latestTimestamp = new Date(0);

			// refreshing is still false here, so the caller sees that no refresh started.
			if(!ResortApplication.isNetworkAvailable()) {
				ResortApplication.showNoInternetAlert("Lift status not available");
				return refreshing;
			}

			/* the rt-dwell url is not included */
			includeDwell = false;

			/* check whether we need to update the list of resorts with feeds enabled */
			if(!ResortApplication.dataStore.summerSeason && (lastFeedStatusFetch == null || lastFeedStatusFetch.getTime() < System.currentTimeMillis() - 3600000L)) {
				Request.Builder builder = new Request.Builder();
				builder.url(baseUrl + "wait_times/feed_status?resort_identifier=" + ResortApplication.dataStore.getContactsId());
				builder.addHeader("Authorization", "Bearer " + AppPrefs.getString("appAuthToken"));
				ResponseCache.fetch(builder.build(), new RequestCallback(this, 2));
			}

			/* initialize for new lift status refresh */
			newLifts = new JsonArray(20);
			waitTimesFeed = null;
			hadError = false;
			urlIndex = 0;
			refreshing = true;
			refreshFrom(0);
		}

		return refreshing;
	}

	/* refresh from the first usable URL at or after 'from' */
	public final void refreshFrom(int from) {
		Dictionary url = null;
		JsonArray urls = (JsonArray)config.get("urls");

		// Reuses the shared DataUtils.calendar, setting it to the current time before reading the
		// fields.
		Calendar calendar = DataUtils.calendar;
		calendar.setTime(new Date());

		// Example: at 14:35 this gives 14 * 60 + 35 = 875.
		currentMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

		// Advances from 'from' to the first URL that passes both checks; if none does, 'from' ends
		// at the list size.
		for(; from < urls.items.size(); ++from) {
			url = (Dictionary)urls.get(from);

			if(url.getString("url").contains("rt-dwell") && !includeDwell) {
				continue; /* skip this URL */
			}

			/* check if we are within the URL's time of operation */
			CellSize next = (CellSize)url.get("startTime");

			// startTime is inclusive and endTime exclusive: with 480 and 1020 the URL is used from
			// 08:00 through 16:59 and skipped at 07:59 or at 17:00.
			if(next != null && (currentMinute < (int)next.value || currentMinute >= (int)((CellSize)url.get("endTime")).value)) {
				continue; /* skip this URL */
			}

			break;
		}

		// onData and onFailure read urlIndex to find this URL's blockStart/blockEnd and to
		// continue from the next one. Requests run one at a time along the list.
		urlIndex = from;

		// An index below the size means a usable URL was found and a request is started; otherwise
		// the refresh is complete.
		if(urlIndex < urls.items.size()) {
			String absoluteUrl = url.getString("url");
			Dictionary headers = (Dictionary)url.get("headers");

			// These two markers are replaced by API endpoints under baseUrl; onData recognizes the
			// responses by that prefix and "/lifts" or "/wait_times".
			if(absoluteUrl.contains("rt-leaderboards")) {
				absoluteUrl = baseUrl + "resorts/" + ResortApplication.dataStore.getContactsId() + "/lifts?season=" + (ResortApplication.dataStore.summerSeason ? "summer" : "winter");
			}
			else if(absoluteUrl.contains("rt-dwell")) {
				absoluteUrl = baseUrl + "wait_times/feed?resort_identifier=" + ResortApplication.dataStore.getContactsId() + "&include_sample_size=false";
			}

			currentTitle = url.getString("displayTitle");
			// The response comes back to this object through onData or onFailure, each of which
			// calls refreshFrom again with the next index.
			ResortApplication.httpCache.load(this, absoluteUrl, headers, refreshThresholdMs);
		}
		else {
			/* all done -- update status */
			refreshing = false;

			// On error lastRefresh is not moved forward, so the age check in refresh does not hold
			// back the next attempt.
			if(hadError) {
				ResortApplication.showToast(Toast.LENGTH_SHORT, "Lift status information may be incomplete");
			}
			else {
				lastRefresh = new Date();

				/* parse the update time */
				try {
					// A null updatedAt or timestampFormat, or text that does not match, throws and
					// leaves parsedUpdate null.
					parsedUpdate = timestampFormat.parse(updatedAt);
				}
				catch(Exception exc) {
					exc.printStackTrace();
				}
			}

			/* clear group data */
			for(Object node : liftGroups.items) {
				Dictionary item = (Dictionary)node;
				((JsonArray)item.get("lifts")).clear();
			}

			/* merge results from feed */

			int totalLifts = 0;
			int liftsStandby = 0;
			int liftsOpen = 0;

			// Hidden lifts are neither merged nor counted.
			for(Object node : liftsData.items) {
				Dictionary item = (Dictionary)node;

				if(!item.getBoolean("hidden")) {

					String liftId = item.getString("liftID");
					String name = item.getString("name");
					boolean isInFeed = false;

					for(Object entryNode : newLifts.items) {
						Dictionary entry = (Dictionary)entryNode;

						// The first feed entry matching by liftID or by name wins; its values
						// overwrite the lift's own, including status.
						if(liftId.equals(entry.getString("liftID")) || name.equals(entry.getString("name"))) {
							for(String key : entry.keys()) {
								item.putNode(key, entry.get(key));
							}

							isInFeed = true;

							/* check if this lift should be skipped in the lift count */
							if(!item.getBoolean("ignoreInCount")) {
								// Delayed lifts count as open only for themes 5 and 13; standby is
								// counted on its own; other statuses count only toward the total.
								int status = (int)((CellSize)item.get("status")).value;
								totalLifts += 1;

								if(status == LIFT_OPEN || (status == LIFT_DELAYED && (ResortApplication.themeId == 5 || ResortApplication.themeId == 13))) {
									++liftsOpen;
								}
								else if(status == LIFT_STANDBY) {
									++liftsStandby;
								}
							}

							break;
						}
					}

					/* check for wait time feed */
					if(waitTimesFeed != null) {
						String masterID = item.getString("masterID");
						String waitTime = waitTimesFeed.getDictionary("wait_times").getString(masterID);

						// Wait times starting with "-" are dropped, and the sample size is stored
						// only with a kept wait time.
						if(waitTime != null && !waitTime.startsWith("-")) {
							item.put(waitTime, "waitTime");
							item.put(waitTimesFeed.getDictionary("sample_sizes").getString(masterID), "waitTimeCount");
						}
					}

					item.put(isInFeed, "inFeed");
				}
			}

			// Holds TrackLogManager.lock while liftsData is sorted by name in place.
			synchronized(TrackLogManager.lock) {
				liftsData.sort(true, "name");
			}

			/* assign the lifts to their groups */

			JsonArray unassigned = new JsonArray(10);

			// Each visible lift goes into the first matching group, so the order within every
			// group follows the name sort above.
			for(Object node : liftsData.items) {
				Dictionary lift = (Dictionary)node;

				if(!lift.getBoolean("hidden")) {

					boolean assigned = false;

					for(Object groupNode : liftGroups.items) {
						Dictionary group = (Dictionary)groupNode;

						// With a single group every lift goes into it; otherwise a lift needs a
						// matching non-null groupKey or groupName.
						if(liftGroups.items.size() == 1 || (group.getString("groupKey") != null && group.getString("groupKey").equals(lift.getString("groupKey"))) || (group.getString("groupName") != null && group.getString("groupName").equals(lift.getString("groupName")))) {
							((JsonArray)group.get("lifts")).add(lift);
							assigned = true;
							break;
						}
					}

					// Unmatched lifts are kept only when a feed reported them.
					if(!assigned && lift.getBoolean("inFeed")) {
						unassigned.add(lift);
					}
				}
			}

			if(unassigned.items.size() > 0) {
				/* create a group for the unassigned lifts */
				Dictionary extraGroup = new Dictionary();
				extraGroup.putNode("lifts", unassigned);
				liftGroups.items.add(0, extraGroup);
			}

			/* remove empty groups */
			int count = liftGroups.items.size();

			// Counts down from the last index to 1, so index 0 is never removed; with 3 groups it
			// checks indexes 2 and 1.
			while(--count > 0) {
				JsonArray lifts = liftGroups.getDictionary(count).getArray("lifts");

				if(lifts.items.size() == 0) {
					liftGroups.removeAt(count);
				}
			}

			// Example: 12 counted lifts with 7 open give openLiftCount 12 and statusSummary 7.
			openLiftCount = totalLifts;
			statusSummary = new CellSize(liftsOpen);
			CellSize liftsStandbyCell = new CellSize(liftsStandby);

			ResortApplication.broadcastIntent(liftsUpdatedAction);
		}
	}

	/**
	 * Returns the lift whose line passes nearest to the point, among lifts whose widened bounds
	 * contain it and whose distance is under a fixed limit, or null when none qualifies.
	 */
	public final Dictionary liftAt(double latitude, double longitude) {
		/* get the point to search */
		final PointF point = new PointF((float)latitude, (float)longitude);

		/* create the base test rect */
		final RectF testRect = new RectF();
		Dictionary bestLift = null;
		double bestDistance = Double.MAX_VALUE;

		/* iterate through all lifts */
		for(Object node : liftsData.items) {
			Dictionary lift = (Dictionary)node;

			try {
				ScreenLayout layout = (ScreenLayout)lift.get("liftRect");

				testRect.set(layout.bounds);

				/* check if the point is within the widened rect */
				testRect.inset(-0.000208335F, -0.000208335F);

				if(testRect.contains(point.x, point.y)) {
					/* check for the closer lift */
					double distance = DataUtils.distanceToSegment(layout.start, layout.end, point);

					if(distance < 0.0004166699945926666 && distance < bestDistance) {
						bestDistance = distance;
						bestLift = lift;
					}
				}
			}
			catch(Exception exc) {
				/* no big deal */
			}
		}

		return bestLift;
	}

	/* find the base lift nearest to the given lat/lon location */
	public final Dictionary nearestBaseLift(double latitude, double longitude) {
		/* weight for the longitude difference */
		final double lngWeight = scaleSquared * 1.2960000000000002e-07;
		double bestDistance = Double.MAX_VALUE;
		Dictionary bestLift = null;

		for(Object node : liftsData.items) {
			Dictionary lift = (Dictionary)node;

			if(!lift.getBoolean("hidden")) {
				try {
					/* get the base point */
					GeoPoint basePoint = (GeoPoint)lift.get("basePoint");

					/* calc the diffs in our degree scale */
					double latDiff = basePoint.latitude - latitude;
					double lngDiff = basePoint.longitude - longitude;

					// Squared, weighted distance; longitude differences are scaled by scaleSquared
					// relative to latitude.
					double distance = lngDiff * lngDiff * lngWeight + latDiff * latDiff * 1.2960000000000002e-07;

					/* check for closer lift */
					if(distance < bestDistance) {
						bestDistance = distance;
						bestLift = lift;
					}
				}

				catch(Exception exc) {
					/* no big deal */
				}
			}
		}

		// The nearest base point is returned only when its weighted distance is under the fixed
		// limit; otherwise null.
		return bestDistance < lngWeight * 1.2960000000000002e-07 ? bestLift : null;
	}

	/* find the top (or bottom) lift nearest to the given lat/lon location */
	public final Dictionary nearestLift(double latitude, double longitude, boolean top, double meters) {
		// Both weights grow with meters squared, so a larger meters value widens the cutoff below.
		final double latWeight = meters * meters;
		final double lngWeight = scaleSquared * latWeight;
		double bestDistance = Double.MAX_VALUE;
		Dictionary bestLift = null;

		for(Object node : liftsData.items) {
			Dictionary lift = (Dictionary)node;

			try {
				/* get the top OR bottom point */
				GeoPoint point = (GeoPoint)lift.get(top ? "topPoint" : "basePoint");

				/* calc the diffs in our degree scale */
				double latDiff = point.latitude - latitude;
				double lngDiff = point.longitude - longitude;

				double distance = lngDiff * lngDiff * lngWeight + latDiff * latDiff * latWeight;

				/* check for closer lift */
				if(distance < bestDistance) {
					bestDistance = distance;
					bestLift = lift;
				}
			}
			catch(Exception exc) {
				/* no big deal */
			}
		}

		// Returns null when even the nearest point is at or beyond lngWeight * latWeight.
		return bestDistance < lngWeight * latWeight ? bestLift : null;
	}

	/* load lift configuration from cache */
	public final void load() {
		// Epoch, so the refresh(true) at the end of load passes the age check in refresh.
		lastRefresh = new Date(0);

		/* load from cache (if available) */
		config = ResortApplication.dataStore.summerSeason ? (Dictionary)DataUtils.loadCached(null, "Lifts_summer") : null;
		config = config != null ? config : (Dictionary)DataUtils.loadCached(null, "Lifts");
		liftGroups = keys = null;
		openLiftCount = 0;

		if(config != null) {
			// Without a "dateFormat" entry timestampFormat keeps its previous value, which may be
			// null.
			String dateFormat = config.getString("dateFormat");

			if(dateFormat != null) {
				timestampFormat = new SimpleDateFormat(dateFormat);
			}

			/* get the lift list */
			liftsData = (JsonArray)config.get("lifts");

			/* get images and geo info */
			for(Object node : liftsData.items) {
				Dictionary item = (Dictionary)node;
				// The drawable id for the "icon" name is stored under "liftImage".
				String drawableName = item.getString("icon");
				HashMap values = item.entries;
				/* image */

				item.put(ResortApplication.drawableId(drawableName), "liftImage");

				/* geo info */
				if(values.containsKey("gbottom") && values.containsKey("gtop")) {
					// "gtop" and "gbottom" are read twice: as PointF for the rect and as GeoPoint
					// for the distance searches.
					String top = item.getString("gtop");
					String bottom = item.getString("gbottom");

					PointF point1 = DataUtils.parsePointF(top);
					PointF point2 = DataUtils.parsePointF(bottom);

					// start is the bottom and end the top; the branches below order the corners so
					// left is never above right and top never above bottom, which RectF.contains
					// needs.
					ScreenLayout layout = new ScreenLayout();
					layout.start = point2;
					layout.end = point1;

					/* create a rectangle */
					if(point2.x < point1.x) {
						if(point1.y < point2.y) {
							layout.bounds = new RectF(point2.x, point1.y, point1.x, point2.y);
						}
						else {
							layout.bounds = new RectF(point2.x, point2.y, point1.x, point1.y);
						}
					}
					else {
						if(point1.y < point2.y) {
							layout.bounds = new RectF(point1.x, point1.y, point2.x, point2.y);

						}
						else {
							layout.bounds = new RectF(point1.x, point2.y, point2.x, point1.y);
						}
					}

					item.putNode("liftRect", layout);
					item.putNode("basePoint", parsePoint(bottom));
					item.putNode("topPoint", parsePoint(top));
				}
			}

			/* get lift groups */
			liftGroups = (JsonArray)config.get("liftGroups");

			/* get keys */
			keys = (JsonArray)config.get("keys");

			// Without "keys" in the config the default list is built from keyNames.
			if(keys == null) {
				keys = new JsonArray(10);

				for(int i = 0; i < 10; ++i) {
					keys.add(new JsonNumber(keyNames[i]));
				}
			}

			/* set icon colors and faded variants */
			JsonArray colors = (JsonArray)config.get("iconColors");

			for(int i = 0, count = colors.items.size(); i < count; ++i) {
				int color = DataUtils.parseColor(colors.get(i).toString());
				iconColors[i] = color;
				// Keeps the low three bytes and ANDs the top byte with 0xAA, so an opaque color
				// becomes partly transparent.
				fadedColors[i] = color & 0xAAFFFFFF;
			}

			siUnits = config.getBoolean("SIUnits");

			/* touch the HTTP cache class so it is initialized */
			Pattern pattern = ResponseCache.whitespacePattern;

			/* get default refresh time */
			CellSize size = (CellSize)config.get("defaultRefresh");
			// Example: a "defaultRefresh" of 300 gives 300000 ms; without the entry it is 600000
			// ms.
			refreshIntervalMs = size != null ? (long)(size.value * 1000L) : 600000L;

			/* refresh... */
			refresh(true);
		}
		else {
			// An empty list lets the searches and refresh loops run without a config; refresh
			// itself returns early.
			liftsData = new JsonArray(0);
		}
	}

	/* get lat/lng from a lift attribute string of format (latitude,longitude) */
	public static GeoPoint parsePoint(String value) {
		// Example: "(46.5,-121.2)" gives latitude 46.5 and longitude -121.2; the first and last
		// characters are dropped, and any parse error returns null.
		try {
			int index = value.indexOf(','), length = value.length();
			double lat = Double.parseDouble(value.substring(1, index));
			double lng = Double.parseDouble(value.substring(index + 1, length - 1));

			GeoPoint point = new GeoPoint();
			point.latitude = lat;
			point.longitude = lng;

			return point;
		}
		catch(Exception exc) {
			/* ignore and just return null */
		}

		return null;
	}

	/* combine "open" and "close" times into the lift hours */
	public static void combineHours(Dictionary item) {
		// Replaces "openTime" and "closeTime" with a single "liftHours" value; without an openTime
		// no liftHours is stored.
		if(item != null) {
			String openTime = item.getString("openTime");

			/* remove old fields that are no longer needed */
			item.remove("liftHours");

			if(openTime != null) {
				String closeTime = item.getString("closeTime");

				if(closeTime == null || closeTime.isEmpty()) {
					item.put(openTime, "liftHours");
				}
				else {
					// Example: "9:00" and "16:00" become "9:00–16:00" with an en dash.
					item.put(openTime + "\u2013" + closeTime, "liftHours");
				}
			}

			item.remove("openTime");
			item.remove("closeTime");
		}
	}

	/* got some response from a feed */
	@Override
	public final void onData(String response, final String url) {
		// A null response counts as an error; every path ends by moving to the next URL.
		if(response != null) {
			// JSON responses go to the branches below, everything else to the SAX parser.
			if(DataUtils.isJsonDocument(response)) {
				JsonNode root = DataUtils.parseJson(response);

				// The lifts endpoint that refreshFrom builds in place of an "rt-leaderboards" URL.
				if(url.startsWith(baseUrl) && url.contains("/lifts")) {
					Dictionary lift, area;
					ArrayList<String> groupIds = new ArrayList<>(10);
					String lastAreaId = "", areaId;
					Dictionary map, hours;
					String status;

					int lastSortOrder;

					/* used to get the lift hours */
					Calendar calendar = DataUtils.calendar;
					Date now = new Date();
					calendar.setTime(now);
					// Calendar.DAY_OF_WEEK runs 1 to 7 from Sunday, so this is 0 to 6; Wednesday
					// (4) looks up key "3" in hours_of_operation.
					int dow = calendar.get(Calendar.DAY_OF_WEEK) - 1;

					Dictionary dict = (Dictionary)root;
					JsonArray dictLifts = (JsonArray)dict.get("lifts");
					JsonArray groups = new JsonArray(10), areas = (JsonArray)dict.get("resort_areas");

					for(Object node : dictLifts.items) {
						lift = (Dictionary)node;
						Dictionary item = new Dictionary();

						item.put(lift.getString("display_name"), "name");

						item.put(lift.getString("id"), "liftID");

						status = lift.getString("updated_at");

						// lastAreaId holds the greatest updated_at string seen so far, compared as
						// text.
						if(status != null && status.compareTo(lastAreaId) > 0) {
							lastAreaId = status;
							updatedAt = status;
						}

						// Every lift gets a "liftHours" entry, empty unless today's hours are
						// found below.
						item.put("", "liftHours");

						if(lift.getBoolean("hours_are_active")) {
							status = String.format("%d", dow);
							map = (Dictionary)lift.get("hours_of_operation");
							hours = (Dictionary)map.get(status);

							if(hours != null) {
								String start = DataUtils.normalizeTime(hours.getString("open"));
								String end = DataUtils.normalizeTime(hours.getString("close"));

								if(start != null && end != null) {
									// Both times must normalize to non-null for hours to be shown,
									// joined with an em dash.
									item.put(start + "\u2014" + end, "liftHours");
								}
							}
						}

						/* check for status */
						status = lift.getString("status");
						int liftStatus;

						if(status == null) {
							liftStatus = LiftStatus.LIFT_UNKNOWN;
						}
						else if(status.equals("open")) {
							liftStatus = LiftStatus.LIFT_OPEN;
						}
						else if(status.equals("closed")) {
							liftStatus = LiftStatus.LIFT_CLOSED;
						}
						else if(status.equals("standby")) {
							liftStatus = LiftStatus.LIFT_STANDBY;
						}
						else if(status.equals("delayed")) {
							liftStatus = LiftStatus.LIFT_DELAYED;
						}
						else
							liftStatus = LiftStatus.LIFT_UNKNOWN;

						item.putNode("status", new CellSize(liftStatus));

						// Merged into the lift later, where it excludes the lift from the counts.
						item.putNode("ignoreInCount", lift.get("exclude_from_count"));

						/* check if we have a group already */
						areaId = lift.getString("resort_area_id");

						// One group is created per distinct resort_area_id, in first-seen order,
						// with its sort_order from resort_areas or 0 if absent.
						if(areaId != null) {
							if(!groupIds.contains(areaId)) {
								/* find area to get sort order */
								lastSortOrder = 0;

								if(areas != null) {
									for(Object areaNode : areas.items) {
										area = (Dictionary)areaNode;

										if(areaId.equals(area.getString("id"))) {
											lastSortOrder = area.getInt("sort_order");
										}
									}
								}

								// Area "-1" gets an empty group name.
								status = areaId.equals("-1") ? "" : lift.getString("resort_area_name");

								/* create a container to hold the lifts for this group */
								Dictionary container = new Dictionary();
								container.put(areaId, "groupKey");
								container.put(lastSortOrder, "sort_order");
								container.put(status, "groupName");
								container.putNode("lifts", new JsonArray(new JsonNode[0]));
								groups.add(container);

								groupIds.add(areaId);
							}

							item.put(areaId, "groupKey");
						}

						newLifts.add(item);
					}

					/* sort the lift groups by sort order index */
					if(groups.items.size() > 0) {
						groups.sort(true, "sort_order");
					}
					else {
						/* add empty group */
						Dictionary group = new Dictionary();
						group.putNode("lifts", new JsonArray(new JsonNode[0]));
						groups.add(group);
					}

					// Replaces the groups loaded from the config for this and later merges.
					liftGroups = groups;
				}

				else if(url.startsWith(baseUrl) && url.contains("/wait_times")) {
					// Kept whole; refreshFrom reads "wait_times" and "sample_sizes" by each lift's
					// masterID during the merge.
					waitTimesFeed = (Dictionary)root;
				}

				else  {
					int themeId = ResortApplication.themeId;

					// Other feeds are told apart by the app theme, not by the URL.
					if(themeId == 5 || themeId == 13 || themeId == 6) {
						JsonArray array = (JsonArray)root;

						/* lifts come as a flat array with numeric status ids */
						for(Object node : array.items) {
							Dictionary lift = (Dictionary)node;
							Dictionary item = new Dictionary();
							String status = lift.getString("Name");
							item.put(status, "name");
							item.put(lift.getString("Id"), "liftID");

							// "Tube Town" gets a group name only, with no group key.
							if(status.equals("Tube Town")) {
								item.put(status, "groupName");
							}
							else {
								item.putNode("groupKey", lift.get("LocationId"));
								item.putNode("groupName", lift.get("Location"));
							}

							item.putNode("openTime", lift.get("OpenTime"));
							item.putNode("closeTime", lift.get("CloseTime"));

							try {
								// Parsed with the config's dateFormat; the latest parsed timestamp
								// sets updatedAt, and unparsable ones are ignored.
								Date timestamp = timestampFormat.parse(lift.getString("TimeStamp"));

								if(timestamp.after(latestTimestamp)) {
									latestTimestamp = timestamp;
									updatedAt = lift.getString("TimeStamp");
								}
							}
							catch(Exception exc) {
							}

							/* map the feed's status ids to lift status modes */
							int liftStatus;

							// Example: StatusId 3 maps to LIFT_STANDBY; ids outside 1 to 5 give
							// LIFT_UNKNOWN.
							switch(((JsonNumber)lift.get("StatusId")).asInt()) {
								case 1: { liftStatus = LIFT_OPEN; break; }
								case 2: { liftStatus = LIFT_CLOSED; break; }
								case 3: { liftStatus = LIFT_STANDBY; break; }
								case 4: { liftStatus = LIFT_DELAYED; break; }
								case 5: { liftStatus = LIFT_EXPECTED; break; }
								default: { liftStatus = LIFT_UNKNOWN; break; }
							}

							item.putNode("status", new CellSize(liftStatus));
							// Folds OpenTime and CloseTime into liftHours.
							combineHours(item);

							/* add this lift */
							newLifts.add(item);
						}
					}

					else if(themeId == 3){
						Dictionary item, dict, lift;
						int liftStatus;
						JsonArray array = (JsonArray)root;
						boolean open;
						String status, lastAreaId = "";

						/* lifts come as a flat array */
						for(Object node : array.items) {
							/* get next dictionary from json array */
							lift = (Dictionary)node;

							/* init object to add to the new lifts */
							item = new Dictionary();

							/* put groupKey */
							item.putNode("groupKey", lift.get("facility_location"));

							/* put liftID */
							item.put(lift.getString("id"), "liftID");

							/* put name */
							dict = lift.getDictionary("title");
							item.put(dict.getString("rendered"), "name");

							/* put liftHours */
							item.put(lift.getString("opening_hours"), "liftHours");

							/* check for last updated time */
							status = lift.getString("modified");

							// updatedAt becomes the greatest "modified" string, compared as text.
							if(status != null && status.compareTo(lastAreaId) > 0) {
								lastAreaId = status;
								updatedAt = status;
							}

							/* get open status */
							dict = lift.getDictionary("acf");
							open = dict.getBoolean("open_status");
							liftStatus = open ? LiftStatus.LIFT_OPEN : !open ? LiftStatus.LIFT_CLOSED : LiftStatus.LIFT_UNKNOWN;

							/* put status */
							item.put(liftStatus, "status");

							/* add this lift */
							newLifts.add(item);
						}
					}

					else if(themeId == 27) {
						Dictionary dict = (Dictionary)root;
						dict = (Dictionary)dict.get("report");
						updatedAt = dict.getString("updated");
						dict = (Dictionary)dict.get("facilities");
						JsonArray array = (JsonArray)dict.get("lifts");

						for(Object node : array.items) {
							Dictionary lift = (Dictionary)node;
							Dictionary item = new Dictionary();
							// The lift name is stored as liftID, so the merge matches it against
							// each lift's configured liftID.
							item.put(lift.getString("name"), "liftID");
							// Only the first entry of "statuses" is used.
							String status = ((JsonArray)lift.get("statuses")).get(0).toString();
							item.put("Open".equals(status) ? LIFT_OPEN : "Closed".equals(status) ? LIFT_CLOSED : "On Hold".equals(status) ? LIFT_STANDBY : LIFT_UNKNOWN, "status");
							newLifts.add(item);
						}
					}

					else if(themeId == 7) {
						JsonArray array = (JsonArray)root;
						String lastUpdated = "";

						for(Object node : array.items) {
							Dictionary lift = (Dictionary)node;
							Dictionary item = new Dictionary();
							item.put(lift.getString("id"), "liftID");
							item.put(lift.getString("name"), "name");
							item.put(lift.getString("open_hours"), "liftHours");

							/* check for last updated time */
							String updated = lift.getString("updated_at");

							// updatedAt becomes the greatest "updated_at" string, compared as
							// text.
							if(updated != null && updated.compareTo(lastUpdated) > 0) {
								updatedAt = updated;
								lastUpdated = updated;
							}

							String status = lift.getString("status");
							int liftStatus;

							if("Open".equals(status)) {
								liftStatus = LIFT_OPEN;
							}
							else if("Closed".equals(status)) {
								liftStatus = LIFT_CLOSED;
							}
							else {
								liftStatus = "Standby".equals(status) ? LIFT_STANDBY : "Expected".equals(status) ? LIFT_EXPECTED : LIFT_UNKNOWN;
							}

							item.put(liftStatus, "status");

							String waitTime = lift.getString("wait_time_formatted");

							// Empty wait times are not stored.
							if(waitTime != null && waitTime.length() > 0) {
								item.put(waitTime, "waitTime");
							}

							newLifts.add(item);
						}
					}

					else {
						/* unsupported feed */
						hadError = true;
					}
				}
			}
			else { // XML
				/* check if we should strip out data before or after so the SAX parser doesn't barf */

				Dictionary dict = (Dictionary)((JsonArray)config.get("urls")).get(urlIndex);
				String text = dict.getString("blockStart");

				/* process the block start value */
				if(text != null && !text.isEmpty()) {
					/* get the block start */
					int blockStart = DataUtils.indexOfText(text, response);

					// Example: with a blockStart found at 120 and the blockEnd text found at 900,
					// the response becomes characters 120 up to the end of that blockEnd text; if
					// either is not found the response is left whole.
					if(blockStart >= 0) {
						String blockEnd = dict.getString("blockEnd");
						int blockEndIndex = response.indexOf(blockEnd, blockStart);

						if(blockEndIndex >= 0) {
							response = response.substring(blockStart, blockEndIndex + blockEnd.length());
						}
					}
				}

				SAXParserFactory spf = SAXParserFactory.newInstance();
				// The handler matches on localName, which a parser fills only when namespace-aware.
				spf.setNamespaceAware(true);

				try {
					SAXParser parser = spf.newSAXParser();
					XMLReader xmlReader = parser.getXMLReader();
					/* never resolve external entities */
					xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
					// LiftXmlHandler receives this instance and reads the parsed elements.
					LiftXmlHandler xmlHandler = new LiftXmlHandler(this);
					xmlReader.setContentHandler(xmlHandler);
					xmlReader.parse(new InputSource(new StringReader(response)));
				}
				catch(Exception e) {
					// Any parser error marks the refresh as incomplete.
					e.printStackTrace();
					hadError = true;
				}
			}
		}
		else {
			hadError = true;
		}

		// Continues with the next URL whatever happened above.
		refreshFrom(urlIndex + 1);
	}

	@Override
	public final void onFailure() {
		// Counts the URL as failed and moves on, so one failed request does not stop the remaining
		// URLs.
		hadError = true;
		refreshFrom(urlIndex + 1);
	}


}
