/*
 * Shows one event as a single-section table titled with the event's title: an optional image row,
 * a content row and an optional detail row. numberOfRowsInSection assigns each present row its
 * index. Because viewTypeAt uses the row as the view type, holderForType compares that type
 * against the stored indices to pick a holder. A tap on any row opens a web view with the event
 * link, or with the detail text when there is no link.
 */
package com.welriria.apis;

import android.content.IntentFilter;
import android.os.Bundle;

import app.lifts.EventLoader;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonNode;

public final class EventsSection extends TableFragment {
    public final BroadcastHandler receiver = new BroadcastHandler(this, 7);
    public final Dictionary data;
    public int detailRow;
    public int linkRow;
    public int imageRow;

    public EventsSection(Dictionary dictionary) {
        this.data = dictionary;
    }

    @Override
    public final int numberOfRowsInSection(int i) {
        // Indices are assigned in order: with an image, the rows are image 0, link 1 and detail 2;
        // without one, link 0 and detail 1. The content row is always counted.
        JsonNode imageNode = this.data.getNode("eventImageURL");
        boolean z = true;
        int i2 = 0;
        if (imageNode != null) {
            this.imageRow = 0;
            i2 = 1;
        }
        this.linkRow = i2;
        i2++;
        if (this.data.getNode("eventLink") == null && this.data.getNode("eventDetail") == null) {
            z = false;
        }
        if (!z) {
            return i2;
        }
        this.detailRow = i2;
        return i2 + 1;
    }

    @Override
    public final int numberOfSections() {
        return 1;
    }

    @Override
    public final String titleForHeaderInSection(int i) {
        return this.data.getString("eventTitle");
    }

    @Override
    public final BaseCellHolder holderForType(int i) {
        // An index left at -1 never matches a row, so an absent row can't select a holder; a type
        // that matches no row returns null.
        if (i == this.imageRow) {
            return new ImageRowHolder(this, 3);
        }
        if (i == this.linkRow) {
            return new ContentHolder(this, 1);
        }
        if (i == this.detailRow) {
            return new SeparatorRowHolder(this, 1);
        }
        return null;
    }

    @Override
    public final int viewTypeAt(IndexPath indexPath) {
        return indexPath.row;
    }

    @Override
    public final void tappedAt(IndexPath indexPath) {
        WebViewController newInstanceWithString;
        String link = this.data.getString("eventLink");
        String title = this.data.getString("eventTitle");
        if (link != null) {
            newInstanceWithString = WebViewController.newInstance(link, title);
        } else {
            newInstanceWithString = WebViewController.newInstanceWithString(this.data.getString("eventDetail"), title);
        }
        this.pa.showFragment(newInstanceWithString);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.lFilter = new IntentFilter(EventLoader.eventImageLoaded);
        this.lReceiver = this.receiver;
        this.showFirstHeader = true;
        // -1 marks every row as absent until numberOfRowsInSection assigns the indices.
        this.imageRow = -1;
        this.linkRow = -1;
        this.detailRow = -1;
    }

    @Override
    public final void onStart() {
        super.onStart();
        ResortApplication.logScreenView("Events & Deals", "Event: " + this.data.getString("eventTitle"));
    }
}
