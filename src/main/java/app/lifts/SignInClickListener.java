package app.lifts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import auth.GoogleApiHost;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import signin.SignInIntents;

/**
 * Handles the buttons of the cloud sign-in dialogs. mode picks the action: 0 starts sign-in, 1
 * falls back to local storage, and any other value shows the save dialog.
 */
public final class SignInClickListener implements DialogInterface.OnClickListener
{
	public final SignInHost host;
	public final int mode;

	public SignInClickListener(SignInHost host, int mode)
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
			final GoogleApiHost client = host.signInClient;
			Context context = client.getApplicationContext();
			int implementation = client.signInImplementation();
			Intent intent;

			// the implementation value is 1-based; 0 is invalid
			if (implementation == 0)
				throw new NullPointerException();

			// Shifted to 0-based: value 3 gets the fallback action, value 4 gets the plain intent,
			// and every other value gets the no-implementation action.
			switch (implementation - 1)
			{
				case 2:
				GoogleSignInOptions opts = (GoogleSignInOptions)client.getApiOptions();
				SignInIntents.logger.log("getFallbackSignInIntent()");
				intent = SignInIntents.createIntent(context, opts);
				intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
				break;

				case 3:
				intent = SignInIntents.createIntent(context, (GoogleSignInOptions)client.getApiOptions());
				break;

				default:
				GoogleSignInOptions opts2 = (GoogleSignInOptions)client.getApiOptions();
				SignInIntents.logger.log("getNoImplementationSignInIntent()");
				intent = SignInIntents.createIntent(context, opts2);
				intent.setAction("com.google.android.gms.auth.NO_IMPL");
				break;
			}

			// The result comes back to the activity with request code 103, which its result
			// handler must match.
			activity.startActivityForResult(intent, 103);
			break;

			case 1:
			host.getClass();
			ResortApplication.showWarnAlert("Unable to Connect with Google Drive", "Logs will be stored locally.");
			// The warning shown states that logs will now be stored locally.
			ResortApplication.setUseCloud(0);
			break;

			default:
			Prefs.putBoolean("cloudFirstRun", true);
			host.showSaveDialog();
			break;
		}
	}
}
