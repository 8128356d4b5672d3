/*
 * Stand-in for Crashlytics' middle-out trimming (firebase-crashlytics is not served), used by
 * app.work.ProxyHolder's merged copy of the library code: a trace longer than the limit keeps its
 * first and last halves and drops the middle. Nothing in the app reaches it.
 */
package com.google.firebase.crashlytics.internal.stacktrace;

public class MiddleOutStrategy implements StackTraceTrimmingStrategy {
    private final int trimmedSize;

    public MiddleOutStrategy(int trimmedSize) {
        this.trimmedSize = trimmedSize;
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stacktrace) {
        if (stacktrace.length <= trimmedSize) {
            return stacktrace;
        }
        int backHalf = trimmedSize / 2;
        int frontHalf = trimmedSize - backHalf;
        StackTraceElement[] trimmed = new StackTraceElement[trimmedSize];
        System.arraycopy(stacktrace, 0, trimmed, 0, frontHalf);
        System.arraycopy(stacktrace, stacktrace.length - backHalf, trimmed, frontHalf, backHalf);
        return trimmed;
    }
}
