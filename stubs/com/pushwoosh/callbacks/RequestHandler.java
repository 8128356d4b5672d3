/*
 * Stand-in for the Pushwoosh SDK's request handling behind the callback copies in
 * com.pushwoosh.callbacks (Pushwoosh is not served): each step hands the request's result to the
 * waiting callback, if any. No app code makes these requests.
 */
package com.pushwoosh.callbacks;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import java.util.List;

public final class RequestHandler {
    /** A queued request. */
    public static final class RequestEntry {
    }

    private RequestHandler() {
    }

    private static void deliver(Callback callback, Result result) {
        if (callback != null) {
            callback.process(result);
        }
    }

    public static void deliverPair(RequestHandler handler, String tag, Callback callback, Result result) {
        deliver(callback, result);
    }

    public static void deliverPairAlt(RequestHandler handler, String tag, Callback callback, Result result) {
        deliver(callback, result);
    }

    public static void deliverFirst(Callback callback, Result result) {
        deliver(callback, result);
    }

    public static void deliverSecond(Callback callback, Result result) {
        deliver(callback, result);
    }

    public static void deliverThird(Callback callback, Result result) {
        deliver(callback, result);
    }

    public static void deliverDefault(Callback callback, Result result) {
        deliver(callback, result);
    }

    public static void processEntry(RequestHandler handler, Callback callback, RequestEntry entry, String tag, Result result) {
        deliver(callback, result);
    }

    public static void processList(RequestHandler handler, String tag, List payload, Callback callback, Result result) {
        deliver(callback, result);
    }
}
