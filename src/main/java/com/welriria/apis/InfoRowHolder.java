/*
 * Binds an untitled cell that renders HTML through loadHtml, taking its contact from the owning
 * ContactFragment's section. Kind 0 builds an opening-hours table, and any other kind shows the
 * contact's z_detail text.
 */
package com.welriria.apis;

import app.lifts.ContactsManager;
import app.lifts.DataUtils;
import app.text.TextUtils2;
import model.Dictionary;
import model.JsonArray;
import Strings.NameBuilder;

// An info cell does not contain a title.
public final class InfoRowHolder extends TypedItemHolder {
    public final int kind;
    public final ContactFragment contact;

    public InfoRowHolder(ContactFragment owner, int k)
    {
        super(owner, 1);
        kind = k;
        contact = owner;
    }

    @Override
    public final void bind(IndexPath indexPath)
    {
        String info;
        switch (kind)
        {
            case 0:
            {
                Dictionary currentDictionary = (Dictionary)
                        contact.source.objectAt(indexPath.section);
                ContactsManager manager = ContactsManager.getInstance();
                boolean openState = currentDictionary.getBoolean("hoursAreActive");
                // When hoursAreActive is false, no table is built and the cell gets null content.
                if (openState)
                {
                    JsonArray hours = (JsonArray) currentDictionary.getObject("hoursOfOperation");
                    StringBuilder builder = new StringBuilder(100);
                    builder.append("<div class=\"rTable\">");
                    // Each hours entry becomes one table row, named by weekdayNames at the same
                    // index, so the hours array must not be longer than the names array.
                    for (int day = 0; day < hours.items.size(); day++)
                    {
                        Dictionary hoursDictionary = (Dictionary) hours.objectAt(day);
                        String name = ContactsManager.weekdayNames[day],
                                time = ContactsManager.formatHours(hoursDictionary);
                        builder.append(NameBuilder.join("<div class=\"rTableRow\"><div class=\"rTableCell\">", name,
                                "</div><div class=\"rTableCell\"><i>", time, "</i></div></div>"));
                        // building the additional rows
                        boolean isOpen = hoursDictionary.getBoolean("isOpen");
                        // Extra open periods become further rows with an empty day cell, placed
                        // under their day. For example, a Monday open 09:00 to 17:00 with
                        // additional hours 18:00 to 21:00 gives a Monday row and one unnamed row.
                        if (isOpen && hoursDictionary.getObject("additionalHours") != null)
                        {
                            JsonArray seconds = hoursDictionary.getArray("additionalHours");
                            for (Object dictionary : seconds.items)
                            {
                                Dictionary d = (Dictionary) dictionary;
                                // hours2 carries the row's closing tags, which complete the markup
                                // opened on the next line.
                                String hours2 = TextUtils2.range(DataUtils.formatTime(d.getString("open")),
                                                "–",
                                                DataUtils.formatTime(d.getString("close"))) +
                                        "</i></div></div>";
                                builder.append("<div class=\"rTableRow\"><div class=\"rTableCell\"></div><div class=\"rTableCell\"><i>" + hours2);
                            }
                        }
                    }
                    builder.append("</div>");
                    info = builder.toString();
                }
                else
                { info = null; }
                break;
            }
            default:
            {
                Dictionary currentDictionary = (Dictionary)
                        contact.source.objectAt(indexPath.section);
                info = currentDictionary.getString("z_detail");
                break;
            }
        }
        loadHtml(info);
    }
}
