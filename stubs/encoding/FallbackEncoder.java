// Stand-in: Firebase encoders internal that com.google.firebase.messaging.r_2 names; nothing in the app reaches it.
package encoding;

public final class FallbackEncoder {
    public static final FallbackEncoder INSTANCE = new FallbackEncoder();
}
