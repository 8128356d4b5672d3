/*
 * Stand-in for Firebase Installations (com.google.firebase:firebase-installations, not served):
 * hands out one random installation id (22 URL-safe base64 characters, as FIDs are) per process.
 */
package com.google.firebase.installations;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseInstallations {
    private static FirebaseInstallations instance;
    private String fid;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public synchronized Task<String> getId() {
        if (fid == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            fid = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 22);
        }
        return Tasks.forResult(fid);
    }
}
