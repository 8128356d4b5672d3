/*
 * Shows contacts as a sectioned table: one section per contact dictionary in the JSON array, and
 * one row per detail key that the contact actually has. The constructor builds these per-section
 * key lists in rowKeys. numberOfRowsInSection, rowKeyAt, viewTypeAt and tappedAt all read from
 * rowKeys, so rows follow the order of the caller's key list. viewTypeAt picks a type for each
 * key, and holderForType builds the holder for that type. A receiver for the contactImageLoaded
 * broadcast is handed to the base class for registration.
 */
package com.welriria.apis;

import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;

import app.lifts.ContactsManager;
import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonArray;

public final class ContactFragment extends TableFragment
{
    /**
     * Entry i holds the keys shown as the rows of section i.
     */
    public final ArrayList rowKeys = new ArrayList(6);
    public final BroadcastHandler receiver = new BroadcastHandler(this, 5);
    public final JsonArray source;

    public ContactFragment(JsonArray json, ArrayList keys)
    {
        super();
        source = json;
        ArrayList sections = json.items;
        int itemCount = sections.size();
        // Only keys with a non-empty string value become rows. For keys [number, sms, url] and a
        // contact whose number is "x", whose sms is empty and which has no url, the section gets
        // the single row [number].
        for (int i = 0; i < itemCount; i++)
        {
            Dictionary dictionary = (Dictionary) sections.get(i);
            ArrayList details = new ArrayList(9);
            int detailCount = keys.size();
            for (int j = 0; j < detailCount; j++)
            {
                String key = (String) keys.get(j);
                String detail = dictionary.getString(key);
                if (detail != null && !detail.isEmpty())
                { details.add(key); }
            }
            rowKeys.add(i, details);
        }
    }

    @Override
    public final BaseCellHolder holderForType(int kind)
    {
        // The types match viewTypeAt: 0 for image keys, 1 for z_detail text, 2 for opening hours,
        // and anything else a titled detail row.
        switch (kind)
        {
            case 0:
                return new ImageRowHolder(this, 1);
            case 1:
                return new InfoRowHolder(this, 1);
            case 2:
                return new InfoRowHolder(this, 0);
            default:
                return new DetailRowHolder(this, 0);
        }
    }

    @Override
    public final int numberOfRowsInSection(int section)
    { return ((ArrayList) rowKeys.get(section)).size(); }

    @Override
    public final int numberOfSections()
    { return source.items.size(); }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class registers lReceiver with lFilter when view state is restored, so both
        // must be assigned here in onCreate.
        lFilter = new IntentFilter(ContactsManager.contactImageLoaded);
        lReceiver = receiver;
        showFirstHeader = true;
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // The screen view is logged only when one contact is shown, named by its section header.
        if (source.items.size() == 1)
        {
            String contactName = titleForHeaderInSection(0);
            Bundle params = new Bundle(3);
            params.putString("screen_class", "Contact");
            params.putString("screen_name", "Contact Detail");
            params.putString("app_contact_name", contactName);
            ResortApplication.logEvent(params, "screen_view");
        }
    }

    public final String rowKeyAt(IndexPath indexPath)
    {
        ArrayList row = (ArrayList) rowKeys.get(indexPath.section);
        return (String) row.get(indexPath.row);
    }

    @Override
    public final void tappedAt(IndexPath indexPath)
    {
        ContactsManager manager = ContactsManager.getInstance();
        String key = rowKeyAt(indexPath);
        Dictionary contact = (Dictionary) source.objectAt(indexPath.section);
        // The row key chooses the action, and the whole contact dictionary supplies its values.
        manager.performAction(key, contact, pa);
    }

    @Override
    public final String titleForHeaderInSection(int section)
    {
        Dictionary detail = (Dictionary) source.objectAt(section);
        String name = detail.getString("name");
        return DataUtils.displayName(name);
    }

    @Override
    public final int viewTypeAt(IndexPath indexPath)
    {
        String key = rowKeyAt(indexPath);
        boolean contactImage = key.equals("imageUrl") || key.equals("image");
        if (contactImage) { return 0; }
        else if (key.equals("z_detail"))
        { return 1; }
        else if (key.equals("hoursOfOperation"))
        { return 2; }
        else { return 3; }
    }

}
