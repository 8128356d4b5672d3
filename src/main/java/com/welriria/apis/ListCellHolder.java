/*
 * Binds a one-title row for several tables, with cellType choosing both the data source and the
 * styling; the title, icon and accessory views come from TitleRowHolder. Holders are recycled, so
 * the branches reset what they change. The contact branch clears the accessory before deciding
 * whether to restore the more button, and the water branch sets both colour and gravity either
 * way. The event branch starts an image load that can finish after binding.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.lifts.ConditionsData;
import app.lifts.DataUtils;
import app.lifts.EventLoader;
import model.Dictionary;
import model.JsonArray;

/**
 * One holder shared by several tables. cellType decides what the controller is cast to: 0
 * acknowledgements, 1 contacts, 2 conditions, 3 water detail, 5 events (the "eventHybrid" cell),
 * anything else water view. A mismatch fails the cast.
 */
public final class ListCellHolder extends TitleRowHolder {

    /**
     * Holds the same object passed to super; bind casts it according to cellType.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public final TableFragment controller;

    /**
     * Fixed for the life of the holder; it must match the controller's type or the cast in bind
     * fails.
     */
    public final int cellType;

    public ListCellHolder(TableFragment controller, int cellType) {
        super(controller);
        this.cellType = cellType;
        this.controller = controller;
    }

    /**
     * Shortcut for the event table, which always uses cellType 5.
     */
    public ListCellHolder(EventViewController controller) {
        this(controller, 5);
    }

    @Override
    public void bind(IndexPath indexPath) {
        ImageView accessoryView;

        switch (cellType) {
            case 0:
                // The local variable shadows the field, so the generic controller is reached
                // afterwards through this.controller.
                AcknowledgementsViewController controller = (AcknowledgementsViewController) this.controller;
                Dictionary acknowledgment = (Dictionary) controller.acknowledgements.get(indexPath.row);
                String name = acknowledgment.getString("name");
                titleView.setText(name);
                accessoryView = this.accessoryView;
                // Accessory clicks go through BaseCellHolder.onClick. Because the row itself is
                // disabled, only the accessory opens the license.
                accessoryView.setOnClickListener(this);
                accessoryView.setImageDrawable(this.controller.moreImage);
                setItemEnabled(false);
                break;
            case 1:
                ContactViewController contactController = (ContactViewController) this.controller;
                Dictionary contact = ContactViewController.dictionaryAt(contactController, indexPath);
                name = contact.getString("name");
                titleView.setText(DataUtils.formatName(name));
                accessoryView = this.accessoryView;
                // Cleared first because a recycled holder may still carry the more button from
                // another contact.
                accessoryView.setImageBitmap(null);
                accessoryView.setOnClickListener(null);
                accessoryView.setClickable(false);

                HashMap contactInfo = contact.entries;
                // Phone icon when the contact has a "number", web-link icon otherwise.
                int imageId = (contactInfo.containsKey("number") ? R.drawable.phone : R.drawable.web_link);
                ImageView imageView = this.iconView;
                imageView.setImageResource(imageId);
                imageView.setColorFilter(contactController.defaultTintColor);

                // Only set when the controller prefers opaque cells; it is never reset here.
                if (contactController.prefersOpaqueCells) {
                    itemView.setBackgroundResource(R.color.table_cell_background);
                }

                if (!ContactViewController.isSuppressPhoneAlert(contactController)) {
                    ArrayList keys = ContactViewController.getMasterKeys(contactController);
                    int keyCount = 0;

                    // the more button only appears when the contact has several of these keys
                    for (Object key : keys) {
                        // For example, with master keys [number, web, email] and a contact holding
                        // number and email, the count reaches 2 at email and the loop stops there.
                        if (contactInfo.containsKey((String) key)) {
                            keyCount += 1;
                        }
                        if (keyCount > 1) {
                            accessoryView.setOnClickListener(this);
                            accessoryView.setImageDrawable(this.controller.moreImage);
                            break;
                        }
                    }
                }
                break;
            case 2:
                ConditionsViewController conditionsController = (ConditionsViewController) this.controller;
                // The path to the row is: section, then its "displayKey", then that dictionary in
                // ConditionsData.values, then "webItems", then the row.
                JsonArray sections = ConditionsViewController.getSections(conditionsController);
                Dictionary section = (Dictionary) sections.get(indexPath.section);
                ConditionsData data = ConditionsData.getInstance();
                String displayKey = section.getString("displayKey");
                Dictionary displayDict = data.values.getDictionary(displayKey);
                // A displayKey with no dictionary leaves items null, so only sections whose key
                // resolves can be bound.
                JsonArray items = (displayDict != null ? displayDict.getArray("webItems") : null);
                Dictionary item = items.getDictionary(indexPath.row);
                name = item.getString("displayName");
                titleView.setText(name);
                break;
            case 3:
                WaterDetailViewController detailViewController = (WaterDetailViewController) this.controller;
                // The rows come from the detail controller's list, which the map screen builds
                // without the "rect" key.
                Dictionary detail = (Dictionary) detailViewController.list.get(indexPath.row);
                String title = detail.getString("title");
                titleView.setText(title);
                break;
            case 5:
                EventViewController eventController = (EventViewController) this.controller;
                Dictionary event = eventController.dictionaryForSectionRow(indexPath);
                // The image arrives later when it is not cached; eventImageLoaded with noteIndex 0
                // then reloads this row.
                iconView.setImageBitmap(EventLoader.loadImage(event.getString("eventImageURL"), 0, new IndexPath(indexPath)));
                // "titleFirst" chooses the line order. For example, title "Concert" and date "Sat"
                // give "Concert\nSat"; otherwise "Sat\nConcert".
                if (EventLoader.getInstance().eventsJson.getBoolean("titleFirst")) {
                    titleView.setText(event.getString("eventTitle") + "\n" + event.getString("eventDisplayDate"));
                } else {
                    titleView.setText(event.getString("eventDisplayDate") + "\n" + event.getString("eventTitle"));
                }
                break;
            default:
                WaterViewController waterViewController = (WaterViewController) this.controller;
                Dictionary item2 = waterViewController.dictionaryForSectionRow(indexPath);
                name = item2.getString("name");
                TextView titleView = this.titleView;
                titleView.setText(name);
                String dataKey = item2.getString("dataKey");
                // Gravity 1 is Gravity.CENTER_HORIZONTAL and 3 is Gravity.LEFT, so "map" rows are
                // blue and centred while all others are black and left-aligned.
                if (dataKey.equals("map")) {
                    titleView.setTextColor(Color.BLUE);
                    titleView.setGravity(1);
                }
                else {
                    titleView.setTextColor(Color.BLACK);
                    titleView.setGravity(3);
                }
                break;
        }
    }
}
