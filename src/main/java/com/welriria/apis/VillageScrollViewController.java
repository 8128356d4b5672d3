/*
 * Shows village maps with contacts drawn as callouts, filtered by the current season and by the
 * tag saved under "showContactsTag". A long press, or onStart when the stored note date check
 * fails, opens a popup of up to seven tag buttons built from the contacts on the current map.
 * configureContactDisplay rebuilds the markers and folds contacts at an identical point into one
 * callout whose title counts the extras. touched then opens a list of the contacts under a tapped
 * callout. Given a contact dictionary with a "rect", the controller opens on that contact's map,
 * marks only that contact, disables the popup and zooms to it.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.lifts.AppPrefs;
import app.lifts.ContactsManager;
import app.lifts.DataUtils;
import app.lifts.ResortApplication;

import model.Dictionary;
import model.JsonArray;
import model.JsonNode;
import model.JsonNumber;

import mapviews.CalloutView;
import geo.LocationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class VillageScrollViewController extends MapFragment2 implements View.OnLongClickListener {

    /**
     * The popup layout offers seven tag buttons, so tags past the seventh get no button.
     */
    private static final int[] BUTTON_IDS = {
        R.id.buttonA1, R.id.buttonA2, R.id.buttonA3,
        R.id.buttonA4, R.id.buttonA5, R.id.buttonA6, R.id.buttonA7
    };

    private final boolean OLDPOPUP = false;
    private final boolean DISPLAYASCALLOUTS = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean calloutEnabled = true;

    private Dictionary contactDictionary;
    private Dictionary masterContacts;
    private JsonArray contactGroups;
    private ArrayList<String> masterKeys;
    private boolean showContacts;
    private Path[] paths;

    /**
     * Returns the same array instance that the popup loop reads, not a copy.
     */
    public static int[] getButtonIds() {
        return BUTTON_IDS;
    }

    /**
     * A dictionary without a "rect" key is ignored and contactDictionary stays null, so the
     * controller runs as the general village map with the tag popup enabled.
     */
    public VillageScrollViewController(Dictionary contactDictionary) {
        super();

        if (contactDictionary.map.containsKey("rect")) {
            this.contactDictionary = contactDictionary;
        }
    }

    /**
     * Marks the fragment rotatable and names the preference keys under which the map index and map
     * context are saved.
     */
    public static VillageScrollViewController newInstance(Dictionary contactDictionary) {
        VillageScrollViewController mapController =
                new VillageScrollViewController(contactDictionary);
        mapController.args.putBoolean("rotatable", true);
        mapController.kMapIndexType = "villageMapIndex";
        mapController.kMapContextType = "villageContext";
        return mapController;
    }

    /**
     * Collects contacts from contactGroups whose hit box contains loc and whose map index matches
     * the shown map. It skips duplicates, sorts by name and returns null instead of an empty
     * array. contactGroups must already have been set by configureContactDisplay.
     */
    private JsonArray dictionariesForLocation(PointF loc) {
        JsonArray array = new JsonArray(4);
        final ArrayList clist = contactGroups.items;
        for (final Object obj : clist) {
            final Dictionary contacts = (Dictionary) obj;

            JsonArray list = (JsonArray) contacts.get("list");
            if (list == null) {
                continue;
            }

            for (final Object item : list.items) {
                final Dictionary cdic = (Dictionary) item;

                LocationData ld = (LocationData) cdic.get("rect");
                if (ld == null) {
                    continue;
                }

                PointF maploc = ld.point;
                // The box runs from half a HITSIZE before the point to a full HITSIZE after it;
                // with HITSIZE 40 and a point at (100, 100) it covers 80 to 140 on each axis.
                RectF rect = new RectF(maploc.x - HITSIZE / 2.0f,
                        maploc.y - HITSIZE / 2.0f, maploc.x + HITSIZE,
                        maploc.y + HITSIZE);

                if (rect.contains(loc.x, loc.y) && (mapIndex == ld.mapIndex) &&
                        !array.items.contains(cdic)) {
                    array.add(cdic);
                }
            }
        }
        array.sort(true, "name");

        return array.items.size() > 0 ? array : null;
    }

    /**
     * Builds the tag list from every contact on the current map whose tags mark it for the current
     * season, then shows one button per tag with the saved tag selected.
     */
    @SuppressWarnings(value = {"unchecked"})
    @SuppressLint("DefaultLocale")
    private void showPopup() {
        final ContactsManager cm = ContactsManager.getInstance();
        final int mapIndex = this.mapIndex;

        ArrayList<String> taglist = new ArrayList(4);
        final boolean value = ResortApplication.dataStore.summerSeason;
        final String summer = value ? "summer" : "winter";

        Dictionary root = cm.contactsRoot;
        if (root != null) {
            JsonArray carray = (JsonArray) root.get("contactGroups");
            for (final Object obj : carray.items) {
                final Dictionary cdic = (Dictionary) obj;
                final JsonArray contacts = (JsonArray) cdic.get("list");
                for (final Object item : contacts.items) {
                    final Dictionary contact = (Dictionary) item;
                    LocationData ld = (LocationData) contact.get("rect");
                    if (ld == null) {
                        continue;
                    }

                    if (ld.mapIndex != mapIndex) {
                        continue;
                    }

                    Dictionary tags = (Dictionary) contact.get("tags");
                    // A contact passes this check only when its season tag is true, so the season
                    // key itself lands in taglist whenever any contact qualifies.
                    if (!tags.getBoolean(summer)) {
                        continue;
                    }

                    Set<String> keys = tags.map.keySet();
                    for (String key : keys) {
                        if (taglist.contains(key)) {
                            continue;
                        }

                        if (tags.getBoolean(key)) {
                            taglist.add(key);
                        }
                    }
                }
            }

            // For example, tags winter, ski and food give [food, ski, winter], then [All, None,
            // food, ski, winter], and after the season names are removed [All, None, food, ski].
            if (taglist.contains(summer)) {
                Collections.sort(taglist);
                taglist.add(0, "All");
                taglist.add(1, "None");
            }

            taglist.remove("summer");
            taglist.remove("winter");
        }

        // An empty list, which results from no contacts root or no qualifying contact, shows
        // nothing.
        if (taglist.size() > 0) {

            final LayoutInflater inflater = activity.getLayoutInflater();

            View view = inflater.inflate(R.layout.village_popup, null);
            TextView label = view.findViewById(R.id.textView);
            // The hint names whichever gesture is available: the floating button when it is
            // visible, otherwise a long press on the map.
            String text = mapButton.getVisibility() == View.VISIBLE ?
                    "To show this panel,\ntap floating button" :
                    "To show this panel,\ntouch map and hold";
            label.setText(text);

            final String tag = AppPrefs.getString("showContactsTag");
            for (int i = 0; i < BUTTON_IDS.length; i++) {
                Button button =
                        (Button) view.findViewById(BUTTON_IDS[i]);
                // Buttons beyond the tag count are left as the layout defines them.
                if (i >= taglist.size()) {
                    continue;
                }

                button.setVisibility(View.VISIBLE);
                String title = taglist.get(i);
                // Only the first letter is uppercased, so "food" shows as "Food", while the
                // selection still compares the tag in its original case.
                button.setText(String.format("%s%s",
                        title.substring(0, 1).toUpperCase(),
                        title.substring(1)));
                button.setSelected(taglist.get(i).equals(tag));
                // Every button gets the popup view and the full tag list, so its listener can act
                // on the chosen tag.
                button.setOnClickListener(new VillageButtonClickListener(this, view,
                        taglist));
            }

            activity.showPopup(view, -200);

        }
    }

    /**
     * Opens the tag popup; returning true consumes the long press.
     */
    @Override
    public boolean onLongClick(View v) {

        showPopup();

        return true;
    }

    /**
     * Clears all markers and redraws the contacts on the current map for the saved tag. "None"
     * shows nothing, "All" filters by season alone, and any other tag filters by season and that
     * tag.
     */
    public void configureContactDisplay() {
        clearLocatableObjects();

        final String tag = AppPrefs.getString("showContactsTag");
        if ("None".equals(tag)) {
            return;
        }

        final boolean value = ResortApplication.dataStore.summerSeason;
        final String summer = value ? "summer" : "winter";
        JsonArray tags = new JsonArray(2);
        tags.add(new JsonNumber(summer));

        if (!"All".equals(tag)) {
            tags.add(new JsonNumber(tag));
        }

        final ContactsManager cm = ContactsManager.getInstance();
        contactGroups = cm.groupContacts(tags, null);
        if (contactGroups == null) {
            return;
        }

        // The callout counter restarts at zero on each rebuild.
        CalloutView.calloutIndex = 0;
        for (final Object obj : contactGroups.items) {
            final Dictionary cdic = (Dictionary) obj;
            final JsonArray contacts = (JsonArray) cdic.get("list");
            for (final Object item : contacts.items) {
                final Dictionary contact = (Dictionary) item;
                LocationData ld = (LocationData) contact.get("rect");
                if (ld == null) {
                    continue;
                }

                if (ld.mapIndex != mapIndex) {
                    continue;
                }

                if (DISPLAYASCALLOUTS) {
                    // A contact at exactly the same point as an existing callout is added to that
                    // callout's shared list instead of getting its own marker; with two extras,
                    // the callout reads as the first contact's name followed by " + 2".
                    HashMap<String, Object> map = locatableObjectForUser(contact);
                    if (map != null) {
                        ArrayList<Dictionary> sharedList
                                = (ArrayList<Dictionary>)
                                map.get("sharedLocations");
                        sharedList.add(contact);
                        CalloutView cv = (CalloutView) map.get("cview");
                        String title = String.format("%s + %d",
                                ((Dictionary) map.get("uDic")).getString("name"),
                                sharedList.size());
                        cv.setTitle(title);
                        continue;
                    }
                }

                addLocatableObjectForUser(contact);
            }
        }
    }

    /**
     * Returns the first callout whose contact sits at exactly the same map point as uDic, or null;
     * points that only lie close together do not match. Every callout contact and uDic need a
     * "rect".
     */
    @Override
    public HashMap locatableObjectForUser(Dictionary uDic) {
        for (final HashMap map : calloutList) {
            final Dictionary cDic = (Dictionary) map.get("uDic");
            final LocationData ld = (LocationData) cDic.get("rect");
            final LocationData nld = (LocationData) uDic.get("rect");
            final PointF pt = ld.point;
            PointF npt = nld.point;
            if (pt.equals(npt.x, npt.y)) {
                return map;
            }
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        maps = ResortApplication.dataStore.getVillageMaps();

        super.onCreate(savedInstanceState);

        // build Contact data structure
        masterContacts = ContactsManager.getInstance().loadContacts(null);
        // Keeps every contact field key except "rect"; the list is later passed to ContactFragment
        // along with the tapped contacts.
        masterKeys = new ArrayList<>(9);
        for (final Object obj : ((JsonArray) masterContacts.get("keys")).items) {
            final String key = ((JsonNode) obj).toString();
            if (!key.equals("rect")) {
                masterKeys.add(key);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Opens on the first map unless a single contact names another one.
        mapIndex = 0;
        // setup paths
        paths = new Path[maps.items.size()];
        final int count = maps.items.size();
        for (int i = 0; i < count; i++) {
            paths[i] = new Path();
        }

        // The tag popup is offered only in general mode.
        setPopupEnabled(contactDictionary == null);

        if (contactDictionary != null) {
            LocationData loc =
                    (LocationData) contactDictionary.get("rect");
            mapIndex = loc.mapIndex;
            addLocatableObjectForUser(contactDictionary);
        } else {
            paint.setColor(0xccff00ff);
        }

        // Sets the stroke width to 2 dp in pixels, for example 4 px at density 2.
        paint.setStrokeWidth(2 * ResortApplication.density);
        paint.setStyle(Paint.Style.STROKE);

        loadMap(mapIndex);

        return view;
    }

    /**
     * In single-contact mode on a fresh, unrestored view, this zooms to the contact and returns
     * true. Otherwise it rebuilds the contact markers when there are several maps or nothing was
     * restored, and returns false.
     */
    @Override
    public boolean configureContext() {
        if (!contextRestored && contactDictionary != null) {
            LocationData ld = (LocationData) contactDictionary.get("rect");
            mapView.zoomToFraction(ld.point.x, ld.point.y);
            return true;
        }

        if (maps.items.size() > 1 || !contextRestored) {
            configureContactDisplay();
        }

        return false;
    }

    @Override
    public void onDelegateDraw(Canvas canvas) {
        drawLocatableObjects();
    }

    @Override
    public void touched(MotionEvent event, PointF viewLoc) {

        // convert to view coordinates
        PointF loc = mapView.toViewPoint(viewLoc.x, viewLoc.y);

        JsonArray array = new JsonArray(4);
        Rect hitRect = new Rect();
        if (calloutEnabled) {
            // Walks callouts from last added to first, so the topmost overlapping callout wins and
            // only one callout is handled per tap.
            for (int i = calloutList.size() - 1; i >= 0; i--) {
                HashMap map = calloutList.get(i);
                CalloutView calloutView = (CalloutView) map.get("cview");

                calloutView.getHitRect(hitRect);

                if (hitRect.contains((int) loc.x, (int) loc.y)) {
                    calloutView.performClick();
                    Dictionary cDic = (Dictionary) map.get("uDic");
                    // The tapped callout's contact comes first, followed by every contact merged
                    // into that callout.
                    array.add(cDic);
                    ArrayList<Dictionary> sharedDictionaries =
                            (ArrayList<Dictionary>) map.get("sharedLocations");
                    for (Dictionary dic : sharedDictionaries) {
                        array.add(dic);
                    }

                    if (contactDictionary != null) {
                        String title = null;
                        // Count minus two is the entry below the top one; with fewer than two
                        // entries the title stays null and the contact list opens instead.
                        int index = activity.fragmentManager.getBackStackEntryCount() - 2;
                        if (index >= 0) {
                            FragmentManager.BackStackEntry bsr;
                            bsr = activity.fragmentManager.getBackStackEntryAt(index);
                            title = bsr.getName();
                        }
                        // When a single-contact map was opened from a contact detail screen,
                        // tapping its callout returns to that screen instead of stacking a new
                        // list.
                        if ("ContactDetailController".equals(title)) {
                            if (title != null) {
                                FragmentManager fm = activity.fragmentManager;
                                fm.popBackStack(title, 0);
                                return;
                            }
                            FragmentManager fm = activity.fragmentManager;
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            return;
                        }
                    }

                    ContactFragment fragment =
                            new ContactFragment(array, masterKeys);
                    activity.showFragmentWithTitle(fragment, "Details");
                    return;
                }
            }
        }

        // A tap that hits no callout goes to the base map handling.
        super.touched(event, viewLoc);
    }

    /**
     * Refreshes the showContacts preference and logs the screen. In general mode, when isSameDate
     * reports that the stored contactNoteDate differs, the tag popup is shown and that preference
     * is rewritten.
     */
    @Override
    public void onStart() {
        super.onStart();
        showContacts = AppPrefs.getBool("showContacts");
        ResortApplication.logScreenView("Map", "Village Map");

        if (!DataUtils.isSameDate(null, AppPrefs.getDate("contactNoteDate")) &&
                contactDictionary == null) {
            showPopup();
            AppPrefs.putString("contactNoteDate", null);
        }
    }

}
