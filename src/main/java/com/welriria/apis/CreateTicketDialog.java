/*
 * Shows a non-cancelable alert dialog with one text field for a ticket name, titled from the
 * "pageTitle" argument. Its Create and Cancel buttons go to NameDialogListener in modes 1 and 0,
 * which read nameInput back from this fragment, and a DialogShowListener in mode 4 runs when the
 * dialog appears.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.regex.Pattern;

import app.lifts.ResortApplication;
import app.home.MainActivity;

// asks the user for the name of a new ticket
//
public class CreateTicketDialog extends DialogFragment {
	public Pattern alphanumericPattern;
	public EditText nameInput;
	public MainActivity host;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The star allows zero characters, so the pattern accepts only ASCII letters and digits,
		// and it also accepts the empty string.
		alphanumericPattern = Pattern.compile( "^[a-zA-Z0-9]*$");
		// onCreateDialog uses host, so onCreate must run first; the cast throws ClassCastException
		// if the activity is not a MainActivity.
		host = (MainActivity) getActivity();
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		String title = args.getString("pageTitle");
		
		AlertDialog.Builder ticketBuilder = new AlertDialog.Builder(host, R.style.ResortAlertDialog);
		
		LayoutInflater fact = host.getLayoutInflater();
		
		View layout = fact.inflate( R.layout.create_ticket_dialog, null);
				
		// NameDialogListener reads this field when a button is pressed, so it must be set before
		// the dialog is shown.
		nameInput = (EditText) layout.findViewById(R.id.ticketNameField);
		
		AlertDialog.Builder titledBuilder = ticketBuilder.setView( layout).setTitle( title);
		titledBuilder.setPositiveButton( "Create", new NameDialogListener( this, 1));
		titledBuilder.setNegativeButton( "Cancel", new NameDialogListener( this, 0));
		Dialog ticketDialog = ticketBuilder.create();
				
		ticketDialog.setOnShowListener( new DialogShowListener( this, 4));
				
		setCancelable(false);
		
		Window window = ticketDialog.getWindow();
		window.setBackgroundDrawable(ResortApplication.transparentColor);
		
		return ticketDialog;
	}
}
