/*
 * Builds and fills a contact row for a RecyclerView, showing the name, today's hours, an image and
 * up to six action buttons laid out in grid rows. The constructor inflates the row, finds its
 * views and makes the holder the click listener for the details button and all six action buttons.
 * bind then maps the contact's present action keys onto those buttons in the order of the shared
 * action tables, and shows only the grid rows that have content. Button tags record which action
 * key each visible button stands for, or "100" for the in-grid Details entry.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.lifts.ContactsManager;
import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import model.Dictionary;

import java.util.Date;

public final class ContactHolder extends BaseCellHolder {
    public final ConstraintLayout bottomRow;
    public final Button[] buttons = new Button[6];
    public final Button detailsButton;
    public final TextView date;
    public final ContactViewController controller;
    public final ImageView image;
    public final ConstraintLayout middleRow;
    public final TextView name;

    public ContactHolder(ContactViewController contactViewController) {
        // The row is inflated against the recycler view without attaching it, so it gets the
        // parent's layout params while the RecyclerView still adds it itself.
        super(contactViewController, contactViewController.vInflater.inflate(R.layout.cell_contacts_auto, contactViewController.recyclerView, false));
        this.controller = contactViewController;
        this.image = (ImageView) this.itemView.findViewById(R.id.contactImage);
        this.name = (TextView) this.itemView.findViewById(R.id.titleLabel);
        this.date = (TextView) this.itemView.findViewById(R.id.contactDates);
        ConstraintLayout constraintLayout = (ConstraintLayout) this.itemView.findViewById(R.id.buttonLayout);
        this.middleRow = (ConstraintLayout) this.itemView.findViewById(R.id.middleRow);
        this.bottomRow = (ConstraintLayout) this.itemView.findViewById(R.id.bottomRow);
        this.detailsButton = (Button) this.itemView.findViewById(R.id.rightImageView);
        this.detailsButton.setOnClickListener(this);
        this.buttons[0] = (Button) this.itemView.findViewById(R.id.but0);
        this.buttons[1] = (Button) this.itemView.findViewById(R.id.but1);
        this.buttons[2] = (Button) this.itemView.findViewById(R.id.but2);
        this.buttons[3] = (Button) this.itemView.findViewById(R.id.but3);
        this.buttons[4] = (Button) this.itemView.findViewById(R.id.but4);
        this.buttons[5] = (Button) this.itemView.findViewById(R.id.but5);
        for (int i = 0; i < 6; i++) {
            this.buttons[i].setOnClickListener(this);
        }
        setItemEnabled(false);
        // Controllers that want opaque cells get a solid white background on this row.
        if (this.controller.prefersOpaqueCells) {
            this.itemView.setBackgroundResource(R.drawable.opaque_white);
        }
    }

    @Override
    public final void bind(IndexPath indexPath) {
        int i;
        Dictionary contact = ContactViewController.dictionaryAt(this.controller, indexPath);
        this.name.setText(DataUtils.formatText(contact.getString("name")));
        String todayHours = ContactsManager.getInstance().getTodayHours(contact, new Date());
        // A contact with no hours for today has its date label removed from layout (8 is
        // View.GONE, 0 is View.VISIBLE).
        if (todayHours != null) {
            this.date.setText(todayHours);
            this.date.setVisibility(0);
        } else {
            this.date.setVisibility(8);
        }
        this.date.setText(ContactsManager.getInstance().getTodayHours(contact, new Date()));
        this.image.setImageBitmap(ContactsManager.getInstance().loadContactImage(contact.getString("imageUrl"), 0, new IndexPath(indexPath)));
        String[] strArr = ContactsManager.actionKeys;
        String[] strArr2 = ContactsManager.actionLabels;
        int[] iArr = ContactsManager.actionIcons;
        int length = strArr.length;
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        // Walks the action keys in table order; i4 moves in lockstep with i2, so one index picks
        // the matching icon and label, while i3 counts filled buttons and stops the scan at six.
        while (i2 < length) {
            String str = strArr[i2];
            if (i3 >= 6) {
                break;
            }
            if (contact.values.containsKey(str)) {
                int i5 = iArr[i4];
                // A phone number shows its own value as the label; every other action uses the
                // fixed label from the table.
                String label = str.equals("number") ? contact.getString(str) : strArr2[i4];
                Drawable drawable = ResortApplication.instance.getDrawable(i5);
                float intrinsicWidth = (float) drawable.getIntrinsicWidth();
                float intrinsicHeight = (float) drawable.getIntrinsicHeight();
                // Scales the icon to fit a 28 by 28 dp box, keeping its aspect ratio by using the
                // smaller factor. For example, a 56x28 icon gives f = 0.5 and f2 = 1.0, so it
                // becomes 28x14 dp, and at density 2 its bounds are 56x28 px.
                float f = 28.0f / intrinsicWidth;
                float f2 = 28.0f / intrinsicHeight;
                if (f2 < f) {
                    intrinsicWidth *= f2;
                    intrinsicHeight *= f2;
                } else {
                    intrinsicWidth *= f;
                    intrinsicHeight *= f;
                }
                float f3 = intrinsicWidth;
                float f4 = intrinsicHeight;
                drawable.setBounds(0, 0, (int) (f3 * ResortApplication.density), (int) (f4 * ResortApplication.density));
                this.buttons[i3].setCompoundDrawables(drawable, null, null, null);
                // 19 is Gravity.CENTER_VERTICAL | Gravity.LEFT, which puts the icon and label at
                // the button's left edge; the Details entry below uses 21, the right-aligned
                // counterpart.
                this.buttons[i3].setGravity(19);
                this.buttons[i3].setText(label);
                this.buttons[i3].setTag(str);
                this.buttons[i3].setVisibility(0);
                i3++;
            }
            i2++;
            i4++;
        }
        // Unused buttons are removed from layout, so actions from a previously bound contact don't
        // remain when the holder is reused.
        for (int j = i3; j < 6; j++) {
            this.buttons[j].setVisibility(8);
        }
        // An odd count leaves a free grid slot, which then holds the "Details" entry
        if (i3 < 6 && (i3 & 1) > 0) {
            Drawable drawable2 = ResortApplication.drawableByName("carat");
            int i7 = (int) (12.0f * ResortApplication.density);
            drawable2.setBounds(0, 0, i7, i7);
            this.buttons[i3].setText("Details");
            this.buttons[i3].setTag(Integer.toString(100));
            this.buttons[i3].setCompoundDrawables(null, null, drawable2, null);
            this.buttons[i3].setGravity(21);
            this.buttons[i3].setVisibility(0);
        }
        // The grid grows with the count: the middle row shows above two buttons and the bottom row
        // above four. For example, three actions plus Details fill buttons 0 to 3, which shows the
        // middle row but not the bottom one.
        this.bottomRow.setVisibility(i3 <= 4 ? 8 : 0);
        ConstraintLayout constraintLayout = this.middleRow;
        if (i3 <= 2) {
            i = 8;
        } else {
            i = 0;
        }
        constraintLayout.setVisibility(i);
        // The separate details button is hidden when the count is odd, because the grid already
        // shows a Details entry in that case.
        this.detailsButton.setVisibility((i3 & 1) > 0 ? 8 : 0);
    }
}
