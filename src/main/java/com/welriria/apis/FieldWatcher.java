/*
 * Reacts to edits of a text field in one of three ways chosen by kind, with target cast to a
 * different type for each. Kind 0 enables a Button only when the text matches the platform email
 * pattern. Kind 1 shows an EditTextRowHolder's edit field only while the text is non-empty. Every
 * other kind tidies the name field of the AccountDialogFragment reached through a
 * DialogShowListener. Only afterTextChanged acts; the other two callbacks do nothing for any kind.
 */
package com.welriria.apis;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.lifts.DataUtils;

// updates related controls while the user types into a watched field
//
public final class FieldWatcher implements TextWatcher {

	public final int kind;
	public final Object target;
	
    public FieldWatcher(Object pTarget, int pKind)
    {
    	kind = pKind;
    	target = pTarget;
    }

    @Override
	public final void afterTextChanged(Editable s) {

    	switch( kind)
    	{
	    	case 0:
	    		// enable the button only for a valid email address
				boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches();
				Button btnOK = (Button)target;
				
				DataUtils.applyEnabledState( btnOK, validEmail);
	    		break;
	    		
	    	default:
	    		// account dialog input
	    		DialogShowListener owner = (DialogShowListener)target;
	    		
	    		// The DialogShowListener's owner must be an AccountDialogFragment, or this cast
	    		// throws.
	    		AccountDialogFragment d = (AccountDialogFragment) owner.owner;
	            
	    		String cleaned = d.nameField.getText().toString();
	    		
	    		// strip quotation marks from the name
	            if (cleaned.contains("\""))
	            {
	            	cleaned = cleaned.replace("\"", "");
	            	
	            	d.nameField.setText(cleaned);
            	
	            	EditText input = d.nameField;
	            	// Replacing the text moves the cursor, so it is put back at the end; typing
	            	// a"b leaves ab with the cursor after b.
	            	input.setSelection(input.getText().length());
	           }
	            
	            AccountDialogFragment.updateButtonState( d, d.primaryButton);
	            
            	TransformationMethod method = d.passwordField.getTransformationMethod();            	
            	// The confirm field copies the password field's transformation, so both fields
            	// hide or show their characters together.
            	d.confirmPasswordField.setTransformationMethod(method);
	    		
	    		break;
	    		
	    	case 1:
		    	EditTextRowHolder eHolder = (EditTextRowHolder)target;
				
		    	// show/hide edit field
				eHolder.editField.setVisibility( s.length() > 0 ?
						View.VISIBLE :
							View.GONE);
				break;
    	}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		switch( kind)
    	{
	    	case 0:
	    		break;
	    		
	    	default:
	    		
	    		break;
	    		
	    	case 1:
	    		
	    		break;
    	}
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
			
		switch( kind)
    	{
	    	case 0:
	    		break;
	    		
	    	default:
	    		
	    		break;
	    		
	    	case 1:
	    		
	    		break;
    	}
	}
}
