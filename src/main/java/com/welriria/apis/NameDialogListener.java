package com.welriria.apis;

import android.content.DialogInterface;

import app.lifts.TicketManager;

// handles the buttons of the create-ticket dialog: mode 0 cancels, others redeem the entered name
//
public final class NameDialogListener implements DialogInterface.OnClickListener {
	public final CreateTicketDialog dialog;
	public final int mode;
	
	public NameDialogListener( CreateTicketDialog pF, int pMode)
	{
		mode = pMode;
		dialog = pF;
	}
	
	@Override
	public final void onClick( DialogInterface dialogInterface, int i)
    {
        // Mode 0 only dismisses the dialog. Any other mode redeems the entered name.
        switch( mode)
        {
	        default:
	        	CreateTicketDialog c = dialog;
	        	// Lowercased before redeeming, so "ABC12" and "abc12" redeem the same name.
	        	String ticketName = c.nameInput.getText().toString().toLowerCase();
	            c.dismiss();
	            
	            TicketManager.getInstance().redeemTicket2(ticketName);

	            break;
	            
	        case 0:
	        	dialog.dismiss();
	            break;
        }
    }

}
