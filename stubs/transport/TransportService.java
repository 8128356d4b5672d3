// Stand-in: Firebase datatransport internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package transport;

public class TransportService {
    public Uploader uploader;

    public static TransportService getInstance() {
        throw new UnsupportedOperationException();
    }

    public static class Uploader {
        public void upload(DeliveryContext context, int attempt) {
        }
    }
}
