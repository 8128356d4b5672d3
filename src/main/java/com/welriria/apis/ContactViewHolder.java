/*
 * Fills one row of a contact list. The constructor inflates the row layout, looks up its views and
 * sends taps on the row's buttons to this holder, and taps on the avatar to a dispatch listener.
 * bind then shows the name, today's hours and the avatar image for the contact dictionary at a
 * given index path, and picks which action buttons and whether the more button appear from the
 * keys that dictionary holds.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import app.lifts.ContactsManager;
import app.lifts.DataUtils;
import model.Dictionary;

public final class ContactViewHolder extends BaseCellHolder {
	public final TextView nameView;
	public final TextView dateView;
	public final ImageView avatarView;
	public final ImageButton moreButton;
	public final ImageButton[] actionButtons = new ImageButton[3];
	public final ContactViewController controller12;

	/**
	 * The layout is inflated against the controller's recycler view without being attached, so it
	 * gets that parent's layout params while the holder's base class keeps the row view.
	 */
	public ContactViewHolder(ContactViewController controller) {
		super(controller, controller.vInflater.inflate(R.layout.contact_cell_layout, controller.recyclerView, false));
		controller12 = controller;

		View parent = itemView;
		avatarView = parent.findViewById(R.id.imageView);
		nameView = parent.findViewById(R.id.textView1);
		dateView = parent.findViewById(R.id.textView2);
		moreButton = parent.findViewById(R.id.rightImageView);
		moreButton.setOnClickListener(this);
		actionButtons[0] = parent.findViewById(R.id.contacts_action_call);
		actionButtons[1] = parent.findViewById(R.id.button_1);
		actionButtons[2] = parent.findViewById(R.id.button_2);
		for (int i = 0; i < 3; i++) {
			actionButtons[i].setOnClickListener(this);
		}
		// Rows start disabled here; what re-enables them lives outside this class.
		setItemEnabled(false);

		// The avatar gets its own listener with mode 3, so an avatar tap is handled apart from the
		// button taps routed to this holder.
		avatarView.setOnClickListener(new DispatchClickListener(this, 3));
		if (controller.prefersOpaqueCells) {
			itemView.setBackgroundResource(R.drawable.cell_background_states);
		}
	}

	/**
	 * Called for each row the list shows, so every button must be set to shown or hidden on every
	 * call, since a recycled row may still carry the last contact's state.
	 */
	@Override
	public final void bind(IndexPath path) {
		ContactViewController controller = controller12;
		Dictionary contactDic = ContactViewController.dictionaryAt(controller, path);
		String fullName = DataUtils.formatName(contactDic.getString("name"));
		nameView.setText(fullName);

		dateView.setText(ContactsManager.getInstance().getTodayHours(contactDic, new Date()));

		ContactsManager contactsManager = ContactsManager.getInstance();
		String imageUrl = contactDic.getString("imageUrl");
		// The index path is copied, so the image loader holds its own path and not the one the
		// caller may reuse for other rows.
		avatarView.setImageBitmap(contactsManager.loadContactImage(imageUrl, 0, new IndexPath(path)));

		// show icon buttons
		int numActions = 0;
		String[] actionKeys = ContactsManager.actionKeys;
		// Walks the shared action keys in order and fills the three buttons with the first keys
		// the contact has; iconIndex moves with i, so each icon comes from the same position as
		// its key. For keys a, b, c, d with only b and d present, button 0 shows icon 1 tagged b,
		// button 1 shows icon 3 tagged d, and button 2 is hidden.
		for (int i = 0, length = actionKeys.length, iconIndex = 0; i < length && numActions < 3; iconIndex++, i++) {
			String key = actionKeys[i];
			if (!contactDic.map.containsKey(key)) {
				continue;
			}
			actionButtons[numActions].setImageResource(ContactsManager.actionIcons[iconIndex]);
			// The key is stored as the tag so a click handler can tell which action a button
			// stands for.
			actionButtons[numActions].setTag(key);
			actionButtons[numActions].setVisibility(View.VISIBLE);
			numActions += 1;
		}
		// Hides the buttons left over once the keys run out.
		while (numActions < 3) {
			actionButtons[numActions].setVisibility(View.GONE);
			numActions += 1;
		}

		ArrayList<String> actions = ContactViewController.getMasterKeys(controller);
		int numExtraActions = 0;
		for (String action : actions) {
			if (contactDic.map.containsKey(action)) {
				++numExtraActions;
			}
		}
		// The more button shows only when at least two master keys are present; with zero or one
		// it is removed from layout.
		int visibility = numExtraActions > 1 ? View.VISIBLE : View.GONE;
		moreButton.setVisibility(visibility);
	}
}
