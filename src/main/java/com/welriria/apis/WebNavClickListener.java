/*
 * Drives the WebView popup's navigation buttons. Forward and back move through the history of the
 * controller's wView, and any other action value dismisses the controller.
 */
package com.welriria.apis;

import android.view.View;

/**
 * Handles the back/forward/close buttons in the WebView popup.
 */
public final class WebNavClickListener implements View.OnClickListener
{
	static final int ACTION_FORWARD = 0;
    static final int ACTION_BACKWARD = 1;
    
    
    public final int action;
    public final WebViewController webController;
    
    
    public WebNavClickListener(WebViewController webController, int action)
    {
        this.action = action;
        this.webController = webController;
    }
    
    
    @Override
    public final void onClick(View v)
    {
        switch (action)
        {
            case ACTION_FORWARD:
                // Checking first makes a tap at either end of the history a no-op.
                if (webController.wView.canGoForward())
                {
                    webController.wView.goForward();
                }
                break;
            case ACTION_BACKWARD:
                if (webController.wView.canGoBack())
                {
                    webController.wView.goBack();
                }
                break;
            // Covers the close button and any unrecognised action value.
            default: webController.dismiss(); break;
        }
    }
}
