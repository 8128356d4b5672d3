/*
 * Stand-in for Google Sign-In (play-services-auth, not served). There is no Google account service
 * here: the sign-in intent of GoogleSignInClient already carries the device's account (system
 * property google.account, default skier@example.com) as the result a sign-in screen would return;
 * getSignedInAccountFromIntent reads it back and remembers it as the signed-in account for the
 * process. A result without an account is a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
        if (account == null) {
            Status status = data == null ? null : (Status) data.getParcelableExtra("googleSignInStatus");
            return Tasks.forException(new ApiException(status != null ? status : new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        synchronized (GoogleSignIn.class) {
            signedInAccount = account;
        }
        return Tasks.forResult(account);
    }
}
