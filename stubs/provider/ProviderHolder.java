// Stand-in: Firebase components internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package provider;

import inject.ProviderHandler;

public class ProviderHolder<T> {
    public static final Object NOT_PROVIDED = new Object();

    public Object provider;
    public ProviderHandler<T> handler;
}
