/*
 * Stand-in for Crashlytics' stack trace trimming strategy (firebase-crashlytics is not served):
 * only the member app.work.ProxyHolder's merged copy of the library code uses. Nothing in the app
 * reaches it.
 */
package com.google.firebase.crashlytics.internal.stacktrace;

public interface StackTraceTrimmingStrategy {
    StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stacktrace);
}
