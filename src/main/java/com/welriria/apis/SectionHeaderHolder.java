/*
 * Binds a collapsible section header for either a track table or a contact table, with the layout
 * and the binding branch both fixed by a variant set in the constructor. Variant 0 draws a track
 * header on the data store's background colour with contrasting text, and variant 1 titles the
 * section with the current season name. The contact variant takes its title from the controller.
 * In each branch the expand icon follows the owner's collapsibleSections flag for that section.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;
import app.lifts.TrackLogManager;
import app.lifts.ResortApplication;

import model.Dictionary;

public final class SectionHeaderHolder extends CollapsibleRowHolder {

    /**
     * Holds 0 or 1 for track controllers and 2 for contacts; bind casts owner to the controller
     * type that matches this value.
     */
    public final int viewVariant;
    public final TableFragment owner;

    public SectionHeaderHolder(ContactViewController controller) {
        super(controller, R.layout.collapsible_header_view);
        owner = controller;
        viewVariant = 2;
    }

    /**
     * Variant 1 uses the cell header layout, and any other variant uses the plain header layout.
     */
    public SectionHeaderHolder(TrackViewController controller, int variant) {
        super(controller, variant == 1 ?
                R.layout.cell_header_view : R.layout.header_view);
        owner = controller;
        viewVariant = variant;
    }

    @Override
    public final void bind(IndexPath indexPath) {
        switch (viewVariant) {
            case 0:
                TrackViewController tvc = (TrackViewController) owner;
                Dictionary dic = tvc.dictionaryForSectionOf(indexPath.section);
                Dictionary header = (Dictionary) dic.get("header");
                bind(header);
                int bgColor = ResortApplication.dataStore.backgroundColor;
                itemView.setBackgroundColor(bgColor);
                // A background with brightness 0.5 or less gets white text and icon tint, and a
                // brighter one gets black; a brightness of 0.3, for example, gives white.
                bgColor = DataUtils.brightness(bgColor) <= 0.5 ?
                        Color.WHITE : Color.BLACK;
                titleView.setTextColor(bgColor);

                if (subtitleView != null) {
                    subtitleView.setTextColor(bgColor);
                }

                if (iconView != null) {
                    iconView.setColorFilter(bgColor);
                }

                collapsible = dic.getBoolean("collapsible");
                if (collapsible) {
                    // A true flag for the section shows the less icon, and a false flag shows the
                    // more icon.
                    boolean value = tvc.collapsibleSections[indexPath.section];
                    int resId = value ? R.drawable.less_icon :
                            R.drawable.more_icon;
                    iconView.setImageResource(resId);
                }

                String title;
                String subclass = header.getString("subclass");
                // Leaderboard headers mention private boards only when a current user id is set.
                if ("leaderboard".equals(subclass)) {
                    title = LeaderboardManager.getInstance().currentUserId !=
                            null ? "Public & Private Leaderboards" :
                            "Public Leaderboards";
                    titleView.setText(title);
                }
                break;
            case 1:
                tvc = (TrackViewController) owner;
                dic = tvc.dictionaryForSectionOf(indexPath.section);
                collapsible = dic.getBoolean("collapsible");
                header = (Dictionary) dic.get("header");
                bind(header);
                TrackLogManager trackManager = TrackLogManager.INSTANCE;
                // Replaces the header dictionary's title with the season name followed by "
                // Details".
                title = trackManager.currentSeasonName() + " Details";
                titleView.setText(title);

                if (collapsible) {
                    boolean value = tvc.collapsibleSections[indexPath.section];
                    int resId = value ? R.drawable.less_icon :
                            R.drawable.more_icon;
                    iconView.setImageResource(resId);
                }
                break;
            default:
                ContactViewController cvc = (ContactViewController) owner;
                title = cvc.titleForHeaderInSection(indexPath.section);
                titleView.setText(title);

                // Contact headers count as collapsible in every case, so the icon is set without
                // reading a collapsible key.
                int resId = cvc.collapsibleSections[indexPath.section] ?
                        R.drawable.less_icon :
                        R.drawable.more_icon;
                iconView.setImageResource(resId);
                collapsible = true;
        }
    }

}
