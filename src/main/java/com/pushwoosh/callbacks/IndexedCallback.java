/*
 * Wraps a Callback and, when a result arrives, hands both to one of four static RequestHandler
 * delivery methods picked by the mode given at construction.
 */
package com.pushwoosh.callbacks;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

public final class IndexedCallback implements Callback
{
    // selects which RequestHandler method receives the result
    public final int mode;
    public final Callback callback;

    public IndexedCallback(Callback callback, int mode)
    {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void process(Result result)
    {
        // Modes 0, 1 and 2 each map to their own method; any other value, e.g. 7 or -1, reaches
        // deliverDefault.
        switch (mode)
        {
            case 0:
                RequestHandler.deliverFirst(callback, result);
                break;
            case 1:
                RequestHandler.deliverSecond(callback, result);
                break;
            case 2:
                RequestHandler.deliverThird(callback, result);
                break;
            default:
                RequestHandler.deliverDefault(callback, result);
                break;
        }
    }
}
