/*
 * Creates threads that carry the given name and the configured daemon flag.
 */
package app.threading;

import java.util.TimeZone;
import java.util.concurrent.ThreadFactory;

import okhttp3.internal.Util;

public final class NamedThreadFactory implements ThreadFactory {
    public final String threadNamePrefix;
    public final boolean daemon;

    public NamedThreadFactory(String threadNamePrefix, boolean daemon) {
        this.threadNamePrefix = threadNamePrefix;
        this.daemon = daemon;
    }

    @Override
    public final java.lang.Thread newThread(Runnable r) {
        TimeZone zone = Util.UTC;
        Thread thread = new Thread(r, threadNamePrefix);
        // Daemon threads do not keep the JVM running once every non-daemon thread has finished.
        thread.setDaemon(daemon);
        return thread;
    }
}
