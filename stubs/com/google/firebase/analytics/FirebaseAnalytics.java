/*
 * Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics, not served):
 * logged events are kept in memory while collection is enabled; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    /** The kinds of consent a user gives. */
    public enum ConsentType {
        AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;
    /** The events logged so far, each a copy of its parameters plus "name". */
    public final List<Bundle> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        Bundle event = params != null ? new Bundle(params) : new Bundle();
        event.putString("name", name);
        synchronized (events) {
            events.add(event);
        }
        Log.d("FA", "Logging event: " + name + ", " + event);
    }
}
