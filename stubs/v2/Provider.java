// Stand-in: Firebase Cloud Messaging internal that com.google.firebase.messaging.v_2 names; nothing in the app reaches it.
package v2;

/** A provider interface the FCM class implements. */
public interface Provider {
}
