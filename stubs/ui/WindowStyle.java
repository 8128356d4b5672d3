// Stand-in: Pushwoosh SDK internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package ui;

public class WindowStyle {
}
