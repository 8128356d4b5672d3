/*
 * Loads, filters and groups contact listings and carries out the actions a user picks on a
 * contact. One shared instance, made by getInstance, holds the downloaded root read from the cache
 * directory, an emergency contact and an image cache folder; the constructor sets these up only
 * when the data store supplies a contacts id. loadContacts reads a bundled plist, pulls out the
 * emergency group, then either groups contacts by required tags or cleans them with
 * filterContacts, and fills in a default key schema. Contact images come from the cache or are
 * requested through ResponseCache with a placeholder returned meanwhile, and pruneImageCache
 * deletes files no contact names.
 */
package app.lifts;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.home.ActionClickListener;
import app.home.MainActivity;
import app.receivers.MultiActionReceiver;

import com.welriria.apis.IndexPath;
import com.welriria.apis.VillageScrollViewController;
import com.welriria.apis.WebViewController;

import app.text.TextUtils2;
import geo.LocationData;
import model.Dictionary;
import model.JsonArray;
import model.JsonNumber;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class ContactsManager
{
	/**
	 * Index 0 is Sunday, matching Calendar day-of-week minus one, the same index getTodayHours
	 * uses.
	 */
	public static final String[] weekdayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	public static final String contactsUpdated = ResortApplication.resourcePackage + ".contactsUpdated";
	public static final String contactImageLoaded = ResortApplication.resourcePackage + ".contactImageLoaded";
	/**
	 * actionKeys, actionIcons and actionLabels are parallel arrays of nine entries each: one index
	 * gives a contact key, its icon resource and its label, and every key is one that
	 * performAction handles.
	 */
	public static final String[] actionKeys = { "number", "sms", "menu", "online_ordering", "z_reservations", "rect", "placeId", "url", "mailto"};
	public static final int[] actionIcons = { 2131230884, 2131230887, 2131230881,
			2131230883, 2131230885, 2131230880, 2131230877,
			2131230888, 2131230878 };

	public static final String[] actionLabels = { "Phone", "SMS", "Menu", "Order", "Reservations", "Map", "Directions", "Web Site", "Email"};

	// Keys used when a contacts file defines none of its own
	public static final JsonArray defaultSchema = new JsonArray(9);

	static {
		// Twelve key names are added; loadContacts puts this one shared array into each result
		// that lacks its own keys, so a change to it reaches all of them.
		defaultSchema.add(new JsonNumber("imageUrl"));
		defaultSchema.add(new JsonNumber("number"));
		defaultSchema.add(new JsonNumber("sms"));
		defaultSchema.add(new JsonNumber("mailto"));
		defaultSchema.add(new JsonNumber("hoursOfOperation"));
		defaultSchema.add(new JsonNumber("rect"));
		defaultSchema.add(new JsonNumber("z_detail"));
		defaultSchema.add(new JsonNumber("menu"));
		defaultSchema.add(new JsonNumber("z_reservations"));
		defaultSchema.add(new JsonNumber("online_ordering"));
		defaultSchema.add(new JsonNumber("url"));
		defaultSchema.add(new JsonNumber("placeId"));
	}

	/**
	 * Shared by getTodayHours, which sets its time on each call before reading the weekday.
	 */
	public final Calendar calendar = Calendar.getInstance();

	/**
	 * contactsRoot comes from the cached root file or a CallbackTask kind 0 update;
	 * emergencyContact is set by loadContacts when it reads a bundled file.
	 */
	public Dictionary contactsRoot, emergencyContact;
	public File imageDir;
	public String contactsUrl;
	/**
	 * Modification time of the cached root file, left null when that file is absent.
	 */
	public Date fileDate;
	public boolean loaded;
	public static ContactsManager instance = null;

	// Deletes cached images that no contact refers to any more
	public static void pruneImageCache(ContactsManager manager, JsonArray groups) {
		File[] files = manager.imageDir.listFiles();
		if (files.length > 0) {
			// Names are built with DataUtils.toFileName, the same mapping loadContactImage uses
			// for its cache files, so an image still in use has a file name in this list. Example:
			// of three cached files, two matching contact URLs, only the third is deleted.
			List<String> list = new ArrayList<>(50);
			for (Object group : groups.list) {
				JsonArray contacts = (JsonArray) ((Dictionary) group).get("list");
				if (contacts != null) {
					for (int i = 0; i < contacts.list.size(); i++) {
						String imageUrl = ((Dictionary) contacts.get(i)).getString("imageUrl");
						if (imageUrl != null && !imageUrl.isEmpty()) {
							list.add(DataUtils.toFileName(imageUrl));
						}
					}
				}
			}
			int index = files.length;

			while (--index >= 0) {
				if (!list.contains(files[index].getName())) {
					files[index].delete();
				}
			}
		}
	}

	/**
	 * Gives each contact with coordinates a LocationData under rect, from the first map key in
	 * data-store order that the coordinates name; the rect's left and top become the point and
	 * that key's index becomes mapIndex. Example: with map keys A and B and coordinates naming
	 * only B, mapIndex is 1. Contacts whose coordinates match no key keep whatever rect they had.
	 */
	public static void attachMapRects(JsonArray groups) {
		JsonArray mapKeys = ResortApplication.dataStore.getMapKeys();

		for (Object group : groups.list) {
			for (Object tempObj : ((Dictionary) group).getArray("list").list) {
				Dictionary dict = (Dictionary) tempObj;
				LocationData location = new LocationData();
				Dictionary coordinates = dict.getDictionary("coordinates");
				if (coordinates != null) {
					int count = mapKeys.list.size();
					for (int i = 0; i < count; i++) {
						String s = coordinates.getString(mapKeys.getDictionary(i).getString("mapKey"));
						if (s != null) {
							RectF rect = DataUtils.parseRect(s);
							PointF point = location.point;
							point.x = rect.left;
							point.y = rect.top;
							location.mapIndex = i;
							dict.put("rect", location);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Builds sections holding only contacts that carry every tag in tags and every key in
	 * requiredKeys, copying each group's section title and noSort flag. Groups with no match are
	 * left out; null tags return null, and any exception while walking the root, such as a missing
	 * contactGroups, also returns null so loadContacts keeps the ungrouped data.
	 */
	public final JsonArray groupContacts(JsonArray tags, ArrayList requiredKeys) {
		if (tags != null) {
			JsonArray result;
			try {
				JsonArray groups = (JsonArray) this.contactsRoot.get("contactGroups");
				result = new JsonArray(10);
				for (Object item : groups.list) {
					Dictionary group = (Dictionary) item;
					JsonArray matches = new JsonArray(20);
					contacts:
					for (Object entry : ((JsonArray) group.get("list")).list) {
						Dictionary contact = (Dictionary) entry;
						if (matchesTags(contact, tags)) {
							if (requiredKeys != null) {
								for (Object key : requiredKeys) {
									if (!contact.map.containsKey(key.toString())) {
										// Skips to the next contact as soon as one required key is
										// absent.
										continue contacts;
									}
								}
							}
							matches.add(contact);
						}
					}
					if (matches.list.size() > 0) {
						Dictionary section = new Dictionary();
						section.put("list", matches);
						section.put("section", group.get("section"));
						section.put("noSort", group.get("noSort"));
						result.add(section);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		} else {
			return null;
		}
	}

	public final Dictionary loadContacts(String fileName) {
		Dictionary result;
		// A named file is loaded as it is, with no emergency extraction; without a name, the
		// summer file is tried first during the summer season, falling back to the standard
		// Contacts file.
		if (fileName != null) {
			result = (Dictionary) DataUtils.loadPlist(null, fileName);
		} else {
			Dictionary contacts = ResortApplication.dataStore.summerSeason
					? (Dictionary) DataUtils.loadPlist(null, "Contacts_summer")
					: null;
			if (contacts == null) {
				contacts = (Dictionary) DataUtils.loadPlist(null, "Contacts");
			}
			result = contacts;
			JsonArray groups = (JsonArray) result.get("contactGroups");
			Dictionary firstGroup = (Dictionary) groups.first();
			this.emergencyContact = null;
			// When the first group's section mentions Emergency, its first contact becomes
			// emergencyContact and the group is removed so it is not listed with the others.
			if (firstGroup != null && firstGroup.getString("section").contains("Emergency")) {
				this.emergencyContact = (Dictionary) ((JsonArray) firstGroup.get("list")).first();
				groups.remove(firstGroup);
			}
		}
		// A file with tags is grouped by tag, and if grouping returns null the original groups
		// stay; a file without tags goes through filterContacts instead, so only one of the two
		// paths runs.
		if (result.get("tags") != null) {
			ArrayList<String> requiredKeys = null;
			String cellType = result.getString("cellType");
			// Image-based cell types need a picture, so for them only contacts with imageUrl are
			// kept.
			if ("contactImage".equals(cellType) || "contactHybrid".equals(cellType)) {
				requiredKeys = new ArrayList<>(1);
				requiredKeys.add("imageUrl");
			}
			JsonArray grouped = groupContacts((JsonArray) result.get("tags"), requiredKeys);
			if (grouped != null) {
				result.put("contactGroups", grouped);
			}
		} else {
			filterContacts((JsonArray) result.get("contactGroups"));
		}
		if (result.get("keys") == null) {
			result.put("keys", defaultSchema);
		}
		return result;
	}

	// True when every tag in the list is set on the contact
	public static boolean matchesTags(Dictionary dictionary, JsonArray jsonArray) {
		// A null tag list, an empty list or a contact without a tags dictionary all count as a
		// match, so untagged contacts pass any filter.
		if (jsonArray != null) {
			Dictionary tags = (Dictionary) dictionary.get("tags");
			if (tags != null) {
				int size = jsonArray.list.size();
				for (int i = 0; i < size; i++) {
					if (!tags.getBool(jsonArray.get(i).toString())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static ContactsManager getInstance() {
		if (instance == null) {
			instance = new ContactsManager();
		}
		return instance;
	}

	/**
	 * Returns the cached image when its file exists. Otherwise, for a non-null URL, it starts a
	 * fetch with a ResponseHandler given the target file, position and index path, and returns the
	 * placeholder at once; a null URL also gets the placeholder. If decoding the placeholder runs
	 * out of memory, null is returned.
	 */
	public final Bitmap loadContactImage(String url, int position, IndexPath indexPath) {
		if (url != null) {
			String fileName = DataUtils.toFileName(url);
			File file = new File(imageDir, fileName);
			if (file.exists()) {
				return BitmapFactory.decodeFile(file.getPath());
			}
			ResponseCache.fetchUrl(url, new ResponseHandler(file, position, indexPath, 1));
		}
		try {
			return BitmapFactory.decodeResource(ResortApplication.resources, 2131231128);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Returns Closed when isOpen is false, the formatted open and close times joined by an en dash
	 * when both format to non-null, and Open otherwise, such as when a time is missing.
	 */
	public static String formatHours(Dictionary hours) {
		if (!hours.getBool("isOpen")) {
			return "Closed";
		}
		String open = DataUtils.formatTime(hours.getString("open"));
		String close = DataUtils.formatTime(hours.getString("close"));
		if (open != null && close != null) {
			return TextUtils2.join(open, "\u2013", close);
		}
		return "Open";
	}

	/**
	 * With a downloaded root, returns the first contact in its emergencyGroup whose tags match the
	 * tag list of the bundled contacts file for the season, or null if none match; without a root
	 * it returns the contact loadContacts took from the bundled file.
	 */
	public final Dictionary findEmergencyContact() {
		if (this.contactsRoot != null) {
			Dictionary profile = ResortApplication.dataStore.summerSeason
					? (Dictionary) DataUtils.loadPlist(null, "Contacts_summer")
					: null;
			if (profile == null) {
				profile = (Dictionary) DataUtils.loadPlist(null, "Contacts");
			}
			JsonArray tags = (JsonArray) profile.get("tags");
			for (Object item : ((JsonArray) ((Dictionary) this.contactsRoot.get("emergencyGroup")).get("list")).list) {
				Dictionary contact = (Dictionary) item;
				if (matchesTags(contact, tags)) {
					return contact;
				}
			}
			return null;
		}
		return this.emergencyContact;
	}

	public final String getTodayHours(Dictionary contact, Date date) {
		// Contacts whose hours are not active get null rather than a Closed label.
		if (contact.getBool("hoursAreActive")) {
			Calendar cal = this.calendar;
			cal.setTime(date);
			// Calendar field 7 is DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, so subtracting
			// one indexes hoursOfOperation from Sunday. Example: a Wednesday gives 4, so entry 3
			// is formatted.
			return formatHours((Dictionary) ((JsonArray) contact.get("hoursOfOperation")).get(cal.get(7) - 1));
		}
		return null;
	}

	/**
	 * Dispatches on the action key: number shows a call dialog, sms and mailto start outside
	 * activities, the three web keys open their value in a web view, rect opens the village map
	 * view, menu opens a web view and placeId opens a map search. A key outside actionKeys does
	 * nothing.
	 */
	public static void performAction(String key, Dictionary contact, MainActivity activity) {
		if (key.equals("number")) {
			GregorianCalendar gregorian = DataUtils.calendar;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017469);
			AlertDialog.Builder titled = builder.setTitle(DataUtils.formatName(contact.getString("name")));
			titled.setIcon(2131755008);
			String number = contact.getString("number");
			titled.setMessage(number);
			// Tablets get an OK button in place of Call; either label hands the contact to
			// ActionClickListener mode 2.
			builder.setPositiveButton(ResortApplication.isTablet ? "OK" : "Call", new ActionClickListener(activity, contact, 2));
			activity.showAlert(builder.create(), "CallAlert", true, false);
		} else if (key.equals("sms")) {
			activity.startActivity(DataUtils.smsIntent(contact.get(key)));
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (key.equals("mailto")) {
			Intent intent = new Intent("android.intent.action.SENDTO");
			Uri uri = Uri.parse("mailto:");
			intent.setData(uri);
			String address = contact.getString("mailto");
			String[] addresses = new String[1];
			addresses[0] = address;
			intent.putExtra("android.intent.extra.EMAIL", addresses);
			String name = contact.getString("name");
			activity.startActivity(Intent.createChooser(intent, "To: " + name));
		} else if (!(key.equals("url") || key.equals("z_reservations") || key.equals("online_ordering"))) {
			if (key.equals("rect")) {
				activity.showFragmentWithTitle(VillageScrollViewController.newInstance(contact), DataUtils.formatName(contact.getString("name")));
			} else if (key.equals("menu")) {
				String url = contact.getString(key);
				String title1 = contact.getString("title");
				activity.showFragment(WebViewController.newInstance(url.contains("://") ? url : "file://" + url, title1 == null ? activity.getString(2131951904) : title1));
			} else if (key.equals("placeId")) {
				// The place id is appended to a map search URL opened with a view intent; if
				// starting it throws, a toast is shown instead of the exception propagating.
				String mapsUrl = "https://www.google.com/maps/search/?api=1&query=Google&query_place_id=" + contact.getString(key);
				try {
					Intent intent = new Intent("android.intent.action.VIEW");
					Uri uri = Uri.parse(mapsUrl);
					intent.setData(uri);
					activity.startActivity(intent);
				} catch (Exception e) {
					ResortApplication.showToast(0, "Unable to Open URL");
				}
			}
		} else {
			activity.showFragment(WebViewController.newInstance(contact.getString(key), contact.getString("name")));
		}
	}

	// Drops contacts without an active tag or any way to reach them, then cleans up the rest
	public static void filterContacts(JsonArray groups) {
		for (Object item : groups.list) {
			Dictionary group = (Dictionary) item;
			JsonArray contacts = (JsonArray) group.get("list");
			if (contacts != null) {
				// Iterates from the end so removeAt(i) only shifts entries already visited.
				for (int i = contacts.list.size() - 1; i >= 0; i--) {
					boolean hasTag = false;
					Dictionary contact = (Dictionary) contacts.get(i);
					Dictionary tags = (Dictionary) contact.get("tags");
					if (tags != null) {
						for (String tag : tags.keys()) {
							if (tags.getBool(tag)) {
								hasTag = true;
								break;
							}
						}
					}
					// A contact is kept only if at least one tag is true and at least one of
					// number, url, mailto or sms is non-empty. Example: a contact with one true
					// tag and only an email address stays.
					if (!hasTag) {
						contacts.removeAt(i);
					} else {
						boolean removed = false;

						String number = contact.getString("number");
						String url = contact.getString("url");
						String mailto = contact.getString("mailto");
						String sms = contact.getString("sms");

						if ((number == null || number.isEmpty()) && (url == null || url.isEmpty()) && (mailto == null || mailto.isEmpty()) && (sms == null || sms.isEmpty())) {
							contacts.removeAt(i);
							removed = true;
						}
						if (!removed) {
							// Coordinates take precedence, so stored rect and map entries are
							// dropped for contacts that have them.
							if (contact.get("coordinates") != null) {
								contact.remove("rect");
								contact.remove("map");
							}

							// cfile fills in a missing menu and is then always removed, so only
							// menu is left for performAction.
							if (contact.get("menu") == null) {
								contact.put("menu", contact.get("cfile"));
							}

							contact.remove("cfile");

							// When both an image URL and an image are present, the URL wins.
							if (contact.get("imageUrl") != null && contact.get("image") != null) {
								contact.remove("image");
							}

							if (contact.get("hoursOfOperation") != null) {
								if (!contact.getBool("hoursAreActive")) {
									contact.remove("hoursOfOperation");
								}
							}

							String s = contact.getString("z_detail");
							if (s != null) {
								// newlinePattern matches become paragraph breaks first, then
								// tagPattern matches are stripped, and the result is written back
								// under z_detail.
								s = DataUtils.newlinePattern.matcher(s).replaceAll("</p><p>");
								s = DataUtils.tagPattern.matcher(s).replaceAll("");
								contact.putString(s, "z_detail");
							}
						}
					}
				}
			}
		}

		// Sorting runs after all removals, ordering each group by name unless it sets noSort.
		for (Object item : groups.list) {
			Dictionary group = (Dictionary) item;
			JsonArray contacts = (JsonArray) group.get("list");
			if (contacts != null) {
				if (!group.getBool("noSort")) {
					contacts.sort(true, "name");
				}
			}
		}
	}

	public ContactsManager() {
		// The receiver is always created, but it is registered, and the image folder, download URL
		// and cached root are set up, only when the data store has a contacts id; otherwise those
		// fields stay null.
		MultiActionReceiver receiver = new MultiActionReceiver(this, 10);
		if (ResortApplication.dataStore.getContactsId() != null) {
			IntentFilter filter = new IntentFilter(".appToForeground");
			filter.addAction(".networkOn");
			ResortApplication.eventBus.registerReceiver(receiver, filter);
			this.imageDir = new File(ResortApplication.cacheDir.getPath(), "contactImages");
			if (!this.imageDir.exists()) {
				this.imageDir.mkdir();
			}
			// The download URL carries the contacts id as a query value.
			this.contactsUrl = "https://contacts.example/httpEndpoint?r=" + ResortApplication.dataStore.getContactsId() + "&strip=1";
			File rootFile = new File(ResortApplication.cacheDir, "ContactsRoot.plist");
			// fileDate records when the cached root was written and is read before the root itself
			// is loaded.
			if (rootFile.exists()) {
				this.fileDate = new Date(rootFile.lastModified());
			}
			this.contactsRoot = (Dictionary) DataUtils.loadPlist(ResortApplication.cacheDir, "ContactsRoot.plist");
			Dictionary root = this.contactsRoot;
			// Map rects are attached only when a cached root was actually read.
			if (root != null) {
				attachMapRects(root.getArray("contactGroups"));
			}
		}
	}
}
