/*
 * Shows the events loaded by the EventLoader singleton as a sectioned table. Sections come from
 * eventGroups, and rows come from each group's "events" array. onCreate hands the base class a
 * filter for the events-updated and image-loaded broadcasts together with this class's receiver.
 * It then configures the table from eventsJson and picks the cell style from it. A tap opens the
 * event digest page, a detail screen, or the event description as HTML, depending on the data.
 */
package com.welriria.apis;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import app.lifts.EventLoader;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonArray;

public class EventViewController extends TableFragment {
    final private int CELLTYPE_HYBRID = 1;
    final private int CELLTYPE_SIMPLE = 0;
    private int cellType;
    /**
     * Built once per fragment and passed to the base class in onCreate as lReceiver.
     */
    final private BroadcastReceiver receiver = new BroadcastHandler(this, 8);

    /**
     * Takes the group at the section index, then the event at the row index within that group's
     * "events" array. An out-of-range path fails inside the lookups.
     */
    public Dictionary dictionaryForSectionRow(IndexPath indexPath) {
        return (Dictionary) ((JsonArray) ((Dictionary) EventLoader.getInstance().eventGroups.get(indexPath.section)).get("events")).get(indexPath.row);
    }

    /**
     * initialData is not used; all content comes from EventLoader.
     */
    public static EventViewController newInstance(Dictionary initialData) {
        return new EventViewController();
    }

    @Override
    public BaseCellHolder holderForType(int i) {
        // Hybrid events use list cells; every other value uses the detail row holder.
        if (cellType == 1) {
            return new ListCellHolder(this);
        }
        return new DetailRowHolder(this, 1);
    }

    @Override
    public int numberOfRowsInSection(int i) {
        return ((JsonArray) ((Dictionary) EventLoader.getInstance().eventGroups.get(i)).get("events")).list.size();
    }

    @Override
    public int numberOfSections() {
        return EventLoader.getInstance().eventGroups.list.size();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IntentFilter intentFilter = new IntentFilter(EventLoader.eventsUpdated);
        // The filter and receiver are stored in base-class fields rather than registered here.
        this.lFilter = intentFilter;
        intentFilter.addAction(EventLoader.eventImageLoaded);
        this.lReceiver = this.receiver;
        configureFromDictionary(EventLoader.getInstance().eventsJson);
        // Any cellType other than "eventHybrid", including a missing one, selects the simple
        // style.
        cellType = "eventHybrid".equals(EventLoader.getInstance().eventsJson.getString("cellType")) ? 1 : 0;
    }

    @Override
    public void onPause() {
        ResortApplication.showSpinner(null);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        ResortApplication.logScreenView("Events & Deals", "Events");
    }

    @Override
    public void tappedAt(IndexPath indexPath) {
        Dictionary dictionary = (Dictionary) EventLoader.getInstance().eventsJson.get("eventDigest");
        // While a digest entry exists, every row of section 0 opens the digest URL, whatever row
        // was tapped.
        if (dictionary != null && indexPath.section == 0) {
            this.pa.showFragment(WebViewController.newInstance(dictionary.getString("url"), dictionary.getString("title")));
            return;
        }
        Dictionary dictionaryForSectionRow = dictionaryForSectionRow(indexPath);
        // Any one of a link, detail text or image URL is enough to open the richer detail screen,
        // titled with the event's display date.
        if (dictionaryForSectionRow.get("eventLink") != null || dictionaryForSectionRow.get("eventDetail") != null || dictionaryForSectionRow.get("eventImageURL") != null) {

            EventsSection fragment = new EventsSection(dictionaryForSectionRow);
            fragment.args.putString("pageTitle", dictionaryForSectionRow.getString("eventDisplayDate"));
            pa.showFragment(fragment);
            return;
        }
        // Events with none of those keys show their description string as a web page, titled with
        // the event title.
        this.pa.showFragment(WebViewController.newInstanceWithString(dictionaryForSectionRow.getString("eventDescription"), dictionaryForSectionRow.getString("eventTitle")));
    }

    @Override
    public String titleForHeaderInSection(int i) {
        return ((Dictionary) EventLoader.getInstance().eventGroups.get(i)).getString("sectionTitle");
    }
}
