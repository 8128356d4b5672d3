/*
 * Checks input as the user types and enables a button only when it is valid. Mode 0 cleans a group
 * name by removing double quotes and requires at least six characters. Every other mode requires
 * exactly eleven characters that match the ticket dialog's alphanumeric pattern. In both cases the
 * owning screen is reached through the DialogShowListener's owner, which must be the class
 * expected for that mode.
 */
package com.welriria.apis;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import app.lifts.DataUtils;

public final class ValidationTextWatcher implements TextWatcher
{
	public final int mode;
	public final DialogInterface.OnShowListener dialogListener;
	public final Button button;

	public ValidationTextWatcher(DialogInterface.OnShowListener dialogListener, Button button, int mode)
	{
		this.mode = mode;
		this.dialogListener = dialogListener;
		this.button = button;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
		switch (this.mode)
		{
			case 0:
			{
				DialogShowListener showListener = (DialogShowListener)this.dialogListener;
				GroupsController groupsController = (GroupsController)showListener.owner;
				String groupName = groupsController.groupNameInput.getText().toString();
				// For example, typing ab"cdef becomes abcdef, which has six characters and enables
				// the button.
				if (groupName.contains("\""))
				{
					groupsController = (GroupsController)showListener.owner;
					// setText re-enters this watcher; the nested pass finds no quotes, so it only
					// recomputes the button state.
					groupsController.groupNameInput.setText(groupName.replace("\"", ""));
					EditText groupNameInput = ((GroupsController)showListener.owner).groupNameInput;
					// Moves the cursor to the end, since replacing the text would otherwise reset
					// it.
					groupNameInput.setSelection(groupNameInput.getText().length());
				}
				DataUtils.setEnabled(this.button, ((GroupsController)showListener.owner).groupNameInput.getText().length() >= 6);
				return;
			}
			default:
			{
				String regcode = editable.toString();
				CreateTicketDialog createTicketDialog = (CreateTicketDialog)((DialogShowListener)this.dialogListener).owner;
				// Both the pattern match and the exact length of 11 must hold.
				boolean valid = createTicketDialog.alphanumericPattern.matcher(regcode).matches() && regcode.length() == 11;
				DataUtils.setEnabled(this.button, valid);
				return;
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		switch (this.mode)
		{
		}
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		switch (this.mode)
		{

		}
	}
}
