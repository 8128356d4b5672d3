/*
 * Stand-in for the Pushwoosh SDK's GeneralUtils (Pushwoosh is not served), used by the copy of
 * RegisterDeviceRequest: the notification sounds the app bundles as raw resources. This app has
 * none.
 */
package com.pushwoosh.internal.platform.utils;

import java.util.ArrayList;

public final class GeneralUtils {
    private GeneralUtils() {
    }

    public static ArrayList<String> getRawResourses() {
        return null;
    }
}
