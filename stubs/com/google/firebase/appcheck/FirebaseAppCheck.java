/*
 * Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck, not served): there is no
 * attestation service, so the token is a random opaque string made here, valid for one hour and
 * replaced when it has expired or a refresh is forced. The app sends it as its RT-Signature.
 */
package com.google.firebase.appcheck;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseAppCheck {
    private static FirebaseAppCheck instance;
    private AppCheckToken token;

    private FirebaseAppCheck() {
    }

    public static synchronized FirebaseAppCheck getInstance() {
        if (instance == null) {
            instance = new FirebaseAppCheck();
        }
        return instance;
    }

    public synchronized Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        if (forceRefresh || token == null || token.getExpireTimeMillis() <= System.currentTimeMillis()) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = new AppCheckToken(Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    System.currentTimeMillis() + 3600000L);
        }
        return Tasks.forResult(token);
    }
}
