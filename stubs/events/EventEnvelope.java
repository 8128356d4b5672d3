// Stand-in: Firebase Cloud Messaging internal that com.google.firebase.messaging.r_2 names; nothing in the app reaches it.
package events;

public class EventEnvelope {
}
