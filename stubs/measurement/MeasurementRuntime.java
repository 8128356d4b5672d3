// Stand-in: Google Analytics for Firebase (measurement) internal that app.work.ProxyHolder names; nothing in the app reaches it.
package measurement;

public class MeasurementRuntime {
    public ContactRecord contactRecord;

    public static void checkInitialized(Object component) {
    }
}
