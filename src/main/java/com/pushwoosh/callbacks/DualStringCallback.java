/*
 * Forwards a result to one of two static RequestHandler methods, chosen by the mode fixed at
 * construction. The handler, tag and inner callback are passed along unchanged with each result.
 */
package com.pushwoosh.callbacks;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

public final class DualStringCallback implements Callback
{
    // selects which RequestHandler method receives the result
    public final int mode;
    public final RequestHandler handler;
    public final String tag;
    public final Callback callback;

    public DualStringCallback(RequestHandler handler, String tag, Callback callback, int mode)
    {
        this.mode = mode;
        this.handler = handler;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public final void process(Result result)
    {
        // Mode 0 goes to deliverPair; every other value, including negative ones, falls through to
        // deliverPairAlt.
        switch (mode)
        {
            case 0:
                RequestHandler.deliverPair(handler, tag, callback, result);
                break;
            default:
                RequestHandler.deliverPairAlt(handler, tag, callback, result);
                break;
        }
    }
}
