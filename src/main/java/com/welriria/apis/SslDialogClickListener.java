/*
 * Answers a WebView SSL error from a dialog button: ACTION_OK lets the load proceed, and any other
 * action value cancels it.
 */
package com.welriria.apis;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * SSL WebView Dialog
 */
public final class SslDialogClickListener implements DialogInterface.OnClickListener
{
    static final int ACTION_OK = 0;
    
    
    public final int action;
    public final SslErrorHandler handler;
    
    
    public SslDialogClickListener(SslErrorHandler handler, int action)
    {
        this.action = action;
        this.handler = handler;
    }
    
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Either branch answers the handler, which holds the page load until proceed or cancel is
        // called.
        switch (action)
        {
            case ACTION_OK: handler.proceed(); break;
            default: handler.cancel(); break;
        }
    }
}
