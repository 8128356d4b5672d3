/*
 * Fills a two-line cell, a title plus value text, for four different table fragments chosen by
 * kind: contact detail rows, event list rows, water detail rows and water list rows. Each branch
 * casts the fragment to its own controller type and reads the row's dictionary from it. The kind
 * passed to the constructor must therefore match the fragment's class, or bind throws
 * ClassCastException.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.graphics.drawable.Drawable;

import app.lifts.EventLoader;
import app.lifts.ResortApplication;
import model.Dictionary;

// A detail cell contains a title and a value.
public final class DetailRowHolder extends EditTextRowHolder {
    public final int kind;
    public final TableFragment fragment;

    public DetailRowHolder(TableFragment frag, int k)
    {
        super(frag);
        kind = k;
        fragment = frag;
    }

    @Override
    public final void bind(IndexPath indexPath)
    {
        Drawable image = null;
        switch (kind)
        {
            case 0:
            {
                ContactFragment obj = (ContactFragment) fragment;
                Dictionary temp = (Dictionary)
                        obj.source.objectAt(indexPath.section);
                // After the text is set, the row is disabled only for number and sms keys while
                // isTablet is true. On a tablet an sms row is disabled but a mailto row stays
                // enabled.
                String key = obj.rowKeyAt(indexPath);
                // The row key picks a fixed title. Phone, text and email rows show the stored
                // value, and the other keys show a fixed prompt.
                if (key.equals("number"))
                {
                    titleView.setText("Phone.");
                    editField.setText(temp.getString(key) + ".  Tap to place a call");
                }
                else if (key.equals("sms"))
                {
                    titleView.setText("Text Message");
                    editField.setText(temp.getString(key) + ".  Tap to send message");
                }
                else if (key.equals("mailto"))
                {
                    titleView.setText("Email");
                    editField.setText(temp.getString(key));
                }
                else if (key.equals("url"))
                {
                    titleView.setText("Web");
                    editField.setText("Go to web page");
                }
                else if (key.equals("online_ordering"))
                {
                    titleView.setText("Order Online");
                    editField.setText("Place Your Order");
                }
                else if (key.equals("rect"))
                {
                    titleView.setText("Map");
                    editField.setText("See location on base area map");
                }
                else if (key.equals("z_reservations"))
                {
                    titleView.setText("Reservations");
                    editField.setText("Make a reservation");
                }
                else if (key.equals("menu"))
                {
                    titleView.setText(temp.getString("title"));
                    // Falls back to the localized menu label when the contact has no title.
                    // setText(null) leaves a TextView empty, so a length of 0 covers a missing
                    // title too.
                    if (titleView.getText().length() == 0)
                    { titleView.setText(obj.getString(R.string.a_menu)); }
                    editField.setText(null);
                }
                else if (key.equals("placeId"))
                {
                    titleView.setText("Google Maps");
                    editField.setText("Get directions from your current location");
                }
                // phone and text rows are grayed out when calls are disabled
                setItemEnabled(!ResortApplication.isTablet || !key.equals("number") && !key.equals("sms"));
                return;
            }
            case 1:
                EventViewController main = (EventViewController) fragment;
                Dictionary event = main.dictionaryForSectionRow(indexPath);
                // The events JSON titleFirst flag decides which line shows the title and which
                // shows the display date.
                boolean displayTitleFirst = EventLoader.getInstance().eventsJson.getBoolean("titleFirst");
                if (displayTitleFirst)
                {
                    titleView.setText(event.getString("eventTitle"));
                    editField.setText(event.getString("eventDisplayDate"));
                }
                else
                {
                    titleView.setText(event.getString("eventDisplayDate"));
                    editField.setText(event.getString("eventTitle"));
                }
                return;
            case 2:
                WaterDetailViewController water = (WaterDetailViewController) fragment;
                // Each list entry names a field. For an entry with dataKey "temp" and title
                // "Temperature", the title shows "Temperature" and the value is the item's "temp"
                // string.
                Dictionary kvPair = (Dictionary) water.list.objectAt(indexPath.row);
                String dataKey = kvPair.getString("dataKey");
                String title = kvPair.getString("title");
                titleView.setText(title);
                String content = water.item.getString(dataKey);
                editField.setText(content);
                return;
            default:
                WaterViewController waterMain = (WaterViewController) fragment;
                Dictionary event2 = waterMain.dictionaryForSectionRow(indexPath);
                String title2 = event2.getString("name");
                titleView.setText(title2);
                String content2 = event2.getString("detail");
                editField.setText(content2);
                // Only this branch sets the icon, looking up a drawable by the name in the row's
                // icon field.
                image = ResortApplication.drawableByName(event2.getString("icon"));
                iconView.setImageDrawable(image);
        }
    }

}
