package app.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.lifts.ResortApplication;
import model.Dictionary;

/**
 * "Call" button of a contact's call alert (kind 2): opens the dialer with the contact's
 * "number". Without telephony the button reads "OK" and only closes the alert.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Dictionary contact;
    public final int kind;

    public ActionClickListener(MainActivity activity, Dictionary contact, int kind) {
        this.activity = activity;
        this.contact = contact;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!ResortApplication.isTablet)
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(contact.getString("number")))));
    }
}
