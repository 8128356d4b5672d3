package com.welriria.apis;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

// adds group members, either picked from contacts (mode 0) or typed in as email addresses
//
public final class ContactPickListener implements DialogInterface.OnClickListener {
	public final GroupMembersViewController owner;
	public final int mode;
	
	public ContactPickListener( GroupMembersViewController pF, int pMode)
	{
		mode = pMode;
		owner = pF;
	}
	
	@Override
	public final void onClick( DialogInterface dialogInterface, int i)
    {
        // Mode 0 starts a contact pick. Any other mode adds the addresses typed into emailInput.
        switch( mode)
        {
	        default:
	        	GroupMembersViewController gm = owner;
	        	gm.addMembers( gm.emailInput.getText().toString());
	            break;
	            
	        case 0:
	        	GroupMembersViewController gc = owner;
	        	// pick an email address from contacts once permission is granted
	    		if (gc.pa.requestPermissionIfNeeded(Manifest.permission.READ_CONTACTS)) {
	                Intent intent = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	                intent.setType( ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
	                // Request code 121 identifies this pick when the result comes back to the
	                // controller.
	                gc.startActivityForResult( intent, 121);
	    		}
	            break;
        }
    }
}
