/*
 * Stand-in for ARCore's ArCoreApk (com.google.ar:core, not served): there is no ARCore on this
 * host, so every device answers "unsupported".
 */
package com.google.ar.core;

import android.content.Context;

public class ArCoreApk {
    private static final ArCoreApk instance = new ArCoreApk();

    public enum Availability {
        UNSUPPORTED_DEVICE_NOT_CAPABLE(false, false);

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
        return Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
    }
}
