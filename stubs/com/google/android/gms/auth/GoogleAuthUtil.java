/*
 * Stand-in for Google Play services' GoogleAuthUtil (play-services-auth, not served), which the real
 * Drive client's GoogleAccountCredential calls for its OAuth token. There is no Google account
 * service here: an account signed in through the GoogleSignIn stand-in gets a local bearer token
 * ("local-<account>"), which the local server takes; any other account is refused.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (accountName == null || account == null || !accountName.equals(account.getEmail()))
            throw new GoogleAuthException("BadUsername");
        return "local-" + accountName;
    }
}
