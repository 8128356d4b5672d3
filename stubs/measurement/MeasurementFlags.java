// Stand-in: Google Analytics for Firebase (measurement) internal that app.receivers.MultiActionReceiver names; nothing in the app reaches it.
package measurement;

public class MeasurementFlags {
    public static final MeasurementFlags TRIGGERS_ENABLED = new MeasurementFlags();
}
