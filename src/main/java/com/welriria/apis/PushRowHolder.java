/*
 * Serves two kinds of RecyclerView row from one holder: a contact row of icon-only action buttons
 * (mode 0) and a push-message row with title, date, body and link button (mode 1). Each
 * constructor inflates its own layout and fixes the mode, and bind switches on that mode. The
 * content and actionButton fields change type with the mode. They hold an ImageButton array and an
 * ImageButton for contacts, but a TextView and a Button for pushes, so every cast in bind depends
 * on which constructor built the holder.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.lifts.ContactsManager;
import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import model.Dictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class PushRowHolder extends BaseCellHolder {
    public final View actionButton;
    public final TextView dateView;
    public final int mode;
    /**
     * Holds either the six-slot ImageButton array (mode 0) or the body TextView (mode 1).
     */
    public final Object content;
    public final TableFragment controller;
    public final TextView titleView;

    public PushRowHolder(PushViewController pushViewController) {
        // The push layout is inflated against the recycler view without attaching it, because the
        // RecyclerView adds rows itself.
        super(pushViewController, pushViewController.vInflater.inflate(R.layout.cell_push_auto, pushViewController.recyclerView, false));
        this.mode = 1;
        this.controller = pushViewController;
        this.titleView = (TextView) this.itemView.findViewById(R.id.titleLabel);
        this.dateView = (TextView) this.itemView.findViewById(R.id.pushDate);
        this.content = (TextView) this.itemView.findViewById(R.id.pushContent);
        this.actionButton = (Button) this.itemView.findViewById(R.id.pushLinkButton);
        this.actionButton.setOnClickListener(this);
        setItemEnabled(false);
    }

    public PushRowHolder(ContactViewController contactViewController) {
        super(contactViewController, contactViewController.vInflater.inflate(R.layout.cell_contacts_icons, contactViewController.recyclerView, false));
        this.mode = 0;
        this.controller = contactViewController;
        // The array is created before the lookups below fill its six slots, and the loop then
        // makes the holder the listener for each slot.
        this.content = new ImageButton[6];
        this.titleView = (TextView) this.itemView.findViewById(R.id.titleLabel);
        this.dateView = (TextView) this.itemView.findViewById(R.id.contactDates);
        this.actionButton = (ImageButton) this.itemView.findViewById(R.id.rightImageView);
        this.actionButton.setOnClickListener(this);
        ((ImageButton[]) this.content)[0] = (ImageButton) this.itemView.findViewById(R.id.but0);
        ((ImageButton[]) this.content)[1] = (ImageButton) this.itemView.findViewById(R.id.but1);
        ((ImageButton[]) this.content)[2] = (ImageButton) this.itemView.findViewById(R.id.but2);
        ((ImageButton[]) this.content)[3] = (ImageButton) this.itemView.findViewById(R.id.but3);
        ((ImageButton[]) this.content)[4] = (ImageButton) this.itemView.findViewById(R.id.but4);
        ((ImageButton[]) this.content)[5] = (ImageButton) this.itemView.findViewById(R.id.but5);
        for (ImageButton onClickListener : (ImageButton[]) this.content) {
            onClickListener.setOnClickListener(this);
        }
        if (contactViewController.prefersOpaqueCells) {
            this.itemView.setBackgroundResource(R.drawable.opaque_white);
        }
        setItemEnabled(false);
    }

    @Override
    public final void bind(IndexPath indexPath) {
        int i2;
        // Mode 0 means the contact constructor built this holder; any other value, which here can
        // only be 1, takes the push path.
        switch (this.mode) {
            case 0:
                Dictionary contact = ContactViewController.dictionaryAt((ContactViewController) this.controller, indexPath);
                HashMap hashMap = contact.values;
                this.titleView.setText(DataUtils.formatText(contact.getString("name")));
                this.dateView.setText(ContactsManager.getInstance().getTodayHours(contact, new Date()));
                String[] strArr2 = ContactsManager.actionKeys;
                ImageButton[] imageButtonArr = (ImageButton[]) this.content;
                int[] iArr = ContactsManager.actionIcons;
                int length = strArr2.length;
                int[] iArr2 = iArr;
                int i3 = 0;
                int i4 = 0;
                int i5 = 0;
                // Follows the same scan as the text-button contact row but sets icons only: action
                // keys in table order, the icon index i5 tracking i3, and at most six filled
                // slots. For example, a contact with three matching keys shows buttons 0 to 2, and
                // the loop below hides 3 to 5.
                while (i3 < length) {
                    String str = strArr2[i3];
                    if (i4 >= 6) {
                        break;
                    }
                    if (hashMap.containsKey(str)) {
                        int i6 = iArr2[i5];
                        Drawable drawable = ResortApplication.instance.getDrawable(i6);
                        imageButtonArr[i4].setImageDrawable(drawable);
                        // The tag records which action key the button stands for.
                        imageButtonArr[i4].setTag(str);
                        imageButtonArr[i4].setVisibility(0);
                        i4++;
                    }
                    i3++;
                    i5++;
                }
                while (i4 < 6) {
                    imageButtonArr[i4].setVisibility(8);
                    i4++;
                }
                // The details button only appears when more than one detail key is present
                ArrayList keys = ContactViewController.getMasterKeys((ContactViewController) this.controller);
                // Counts the contact view's detail keys that this contact actually holds.
                int size = keys.size();
                int i7 = 0;
                for (int i8 = 0; i8 < size; i8++) {
                    if (hashMap.containsKey((String) keys.get(i8))) {
                        i7++;
                    }
                }
                ((ImageButton) this.actionButton).setVisibility(i7 > 1 ? 0 : 8);
                return;
            default:
                // Push rows read their entry from the push controller by section and row.
                Dictionary dictionaryForSectionRow = ((PushViewController) this.controller).dictionaryForSectionRow(indexPath);
                String title = dictionaryForSectionRow.getString("title");
                TextView textView = this.titleView;
                textView.setText(title);
                // A null or empty title removes the title view from layout (View.GONE).
                if (title == null || title.length() == 0) {
                    i2 = 8;
                } else {
                    i2 = 0;
                }
                textView.setVisibility(i2);
                ((TextView) this.content).setText(dictionaryForSectionRow.getString("body"));
                ((Button) this.actionButton).setVisibility(dictionaryForSectionRow.getString("url") != null ? 0 : 8);
                // The date is formatted with the controller's shared time formatter.
                TextView textView2 = this.dateView;
                textView2.setText(PushViewController.getTimeFormatter().format(dictionaryForSectionRow.getDate("date")));
                return;
        }
    }
}
