/*
 * Hides the soft keyboard when a dialog's view is touched, using kind to pick how the owner
 * fragment is read. Kind 0 works on an AccessDialogFragment, and any other kind on an
 * AccountDialogFragment.
 */
package com.welriria.apis;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;

public final class TouchDismissListener implements View.OnTouchListener {

	public final int kind;
	public final DialogFragment owner;

	public TouchDismissListener(final DialogFragment owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (kind) {
			case 0: {
				AccessDialogFragment owner = (AccessDialogFragment) this.owner;

				if (owner.activity.getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					// Hiding is keyed to the email field's window; the focus check only decides
					// whether to try.
					imm.hideSoftInputFromWindow(owner.emailInput.getApplicationWindowToken(), 0);
				}
				// Returning true consumes the touch, so the view gets no further handling of it.
				return true;
			}

			default: {
				AccountDialogFragment owner = (AccountDialogFragment) this.owner;
				View v = owner.host.getCurrentFocus();
				if (v != null) {
					InputMethodManager imm = (InputMethodManager) owner.host.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return true;
			}
		}
	}

}
