/*
 * Stand-in for ARCore's ArCoreApk (com.google.ar:core, not served): it stands for a phone that has
 * ARCore installed, so it answers "supported" (the app asks only on GLES 3.0 or newer).
 */
package com.google.ar.core;

import android.content.Context;

public class ArCoreApk {
    private static final ArCoreApk instance = new ArCoreApk();

    public enum Availability {
        SUPPORTED_INSTALLED(false, true);

        private final boolean isTransient;
        private final boolean isSupported;

        Availability(boolean isTransient, boolean isSupported) {
            this.isTransient = isTransient;
            this.isSupported = isSupported;
        }

        public boolean isTransient() {
            return isTransient;
        }

        public boolean isSupported() {
            return isSupported;
        }
    }

    public static ArCoreApk getInstance() {
        return instance;
    }

    public Availability checkAvailability(Context context) {
        return Availability.SUPPORTED_INSTALLED;
    }
}
