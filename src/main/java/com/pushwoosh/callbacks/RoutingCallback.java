/*
 * Holds a RequestHandler, tag, inner Callback and payload so that a later result can be passed to
 * RequestHandler.processEntry or processList. The constructor used decides which: the RequestEntry
 * overload sets mode 0 and the List overload sets mode 1. process then casts the payload back to
 * the matching type.
 */
package com.pushwoosh.callbacks;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import java.util.List;

public final class RoutingCallback implements Callback
{
    // 0: payload is a single RequestHandler.RequestEntry, otherwise a List
    public final int mode;
    public final RequestHandler handler;
    public final Object payload;
    public final String tag;
    public final Callback callback;

    public RoutingCallback(RequestHandler handler, Callback callback, RequestHandler.RequestEntry payload, String tag)
    {
        this.mode = 0;
        this.handler = handler;
        this.callback = callback;
        this.payload = payload;
        this.tag = tag;
    }

    /**
     * Takes its parameters in a different order from the RequestEntry constructor, so callers must
     * match it.
     */
    public RoutingCallback(RequestHandler handler, String tag, List payload, Callback callback)
    {
        this.mode = 1;
        this.handler = handler;
        this.tag = tag;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void process(Result result)
    {
        // The casts below hold only because each constructor pairs its mode with its payload type.
        switch (mode)
        {
            case 0:
                RequestHandler.processEntry(handler, callback, (RequestHandler.RequestEntry)payload, tag, result);
                break;
            default:
                RequestHandler.processList(handler, tag, (List)payload, callback, result);
                break;
        }
    }
}
