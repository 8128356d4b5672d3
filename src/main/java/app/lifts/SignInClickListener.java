/*
 * Acts on a Google Drive sync dialog press according to the mode fixed at construction, ignoring
 * which button was pressed. Mode 0 flags the host as signing in and launches Google sign-in; mode
 * 1 warns and switches to local logs; other modes set the cloud first-run flag and show the save
 * dialog.
 */
package app.lifts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInClickListener implements DialogInterface.OnClickListener
{
	public final DriveSyncManager host;
	public final int mode;

	public SignInClickListener(DriveSyncManager host, int mode)
	{
		this.mode = mode;
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface d, int which)
	{
		switch (mode)
		{
			case 0:
			final Activity activity = ResortApplication.currentActivity;
			final GoogleSignInClient client = host.signInClient;
			host.signingIn = true;

			// The activity gets the sign-in result back under request code 103.
			activity.startActivityForResult(client.getSignInIntent(), 103);
			break;

			case 1:
			host.getClass();
			ResortApplication.showWarnAlert("Unable to Connect with Google Drive", "Logs will be stored locally.");
			ResortApplication.setUseCloud(0);
			break;

			default:
			AppPrefs.putBool("cloudFirstRun", true);
			host.showSaveDialog();
			break;
		}
	}
}
