/*
 * Handles taps on the row of contact-filter buttons of the village screen. It marks the tapped
 * button selected and every other button unselected, saves the matching tag under
 * "showContactsTag", then reconfigures the contact display and redraws the map.
 */
package com.welriria.apis;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import app.lifts.AppPrefs;

public final class VillageButtonClickListener implements View.OnClickListener {

    public final VillageScrollViewController controller;
    public final View buttonContainer;
    /**
     * Must run parallel to VillageScrollViewController.getButtonIds(): the tag at index i belongs
     * to the button at index i.
     */
    public final ArrayList contactTags;

    public VillageButtonClickListener(VillageScrollViewController controller, View buttonContainer, ArrayList contactTags) {
        this.controller = controller;
        this.buttonContainer = buttonContainer;
        this.contactTags = contactTags;
    }

    @Override
    public void onClick(final View clicked) {
        int[] buttonResourceIds = VillageScrollViewController.getButtonIds();
        VillageScrollViewController controller = this.controller;
        int index = 0;
        // For example, with ids [a, b, c] and b tapped, the loop is at index 1 on the match, so
        // tags[1] is stored.
        for (int id : buttonResourceIds) {
            Button button = buttonContainer.findViewById(id);
            // Matching is by id, so if the tapped view is not one of these buttons, nothing is
            // saved and all buttons end up unselected.
            if (button.getId() == clicked.getId()) {
                button.setSelected(true);
                String tag = (String) contactTags.get(index);
                AppPrefs.putString("showContactsTag", tag);
            } else {
                button.setSelected(false);
            }
            index += 1;
        }
        // Runs after the preference is written, and it runs even when no button matched.
        controller.configureContactDisplay();
        controller.mapView.invalidate();
    }
}
