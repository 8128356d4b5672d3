// Stand-in: Firebase components internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package inject;

public interface ProviderHandler<T> {
    void handle(ProviderValue<T> value);
}
