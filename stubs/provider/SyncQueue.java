// Stand-in: Firebase components internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package provider;

import java.util.Set;

import inject.ProviderValue;

public class SyncQueue<T> {
    public Set<T> values;
    public Set<ProviderValue<T>> pendingProviders;
}
