// Stand-in: Google Analytics for Firebase (measurement) internal that app.work.ProxyHolder and app.receivers.MultiActionReceiver name; nothing in the app reaches it.
package measurement;

public class ContactRecord {
    public LogChannel errorLog;
    public Logger logger;
    public Config config;
    public Worker worker;

    public static void checkInitialized(Object component) {
    }

    public static class LogChannel {
        public void log(String message) {
        }

        public void log(Object value, String message) {
        }
    }

    public static class Logger {
        public LogChannel errors;
        public LogChannel verbose;
    }

    public static class Config {
        public boolean isEnabled(String appId, MeasurementFlags flag) {
            throw new UnsupportedOperationException();
        }
    }

    public static class Worker {
        public void post(Runnable task) {
        }
    }
}
