/* Stand-in for Google Sign-In's GoogleSignInClient (see GoogleSignIn): the sign-in intent and sign-out. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /** The intent also holds the account the sign-in answers with (see GoogleSignIn). */
    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage(context.getPackageName());
        String email = System.getProperty("google.account", "skier@example.com");
        intent.putExtra("googleSignInAccount", new GoogleSignInAccount(email, email.substring(0, email.indexOf('@')), options.scopes));
        return intent;
    }

    /**
     * Only clears the process's remembered account and returns a finished task, with no Play
     * services call as the real client makes.
     */
    public Task<Void> signOut() {
        synchronized (GoogleSignIn.class) {
            GoogleSignIn.signedInAccount = null;
        }
        return Tasks.forResult(null);
    }
}
