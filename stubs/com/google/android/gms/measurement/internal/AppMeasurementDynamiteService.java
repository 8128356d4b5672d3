// Stand-in: Google Analytics for Firebase (measurement) internal that app.work.ProxyHolder names; nothing in the app reaches it.
package com.google.android.gms.measurement.internal;

import measurement.MeasurementRuntime;

public class AppMeasurementDynamiteService {
    public MeasurementRuntime a;
}
