package app.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.lifts.ResortApplication;
import model.Dictionary;

/**
 * Kind 0 is the "Call" button of the emergency alert: it dials the contact's "number" (on a tablet
 * the button reads "OK" and only closes the alert). Kind 1 is the "Install" button of the missing
 * app alert: it opens the Play Store page of the page's "package".
 */
public final class ContactActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Dictionary dictionary;
    public final int kind;

    public ContactActionListener(MainActivity activity, Dictionary dictionary, int kind) {
        this.activity = activity;
        this.dictionary = dictionary;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                if (!ResortApplication.isTablet) {
                    activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + dictionary.getString("number"))));
                }
                return;
            default:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + dictionary.getString("package")));
                intent.setPackage("com.android.vending");
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ResortApplication.showToast(0, "Unable to Open URL");
                }
        }
    }
}
