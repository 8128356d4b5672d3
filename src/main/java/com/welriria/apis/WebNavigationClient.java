/*
 * A WebViewClient shared by two hosts, chosen by kind. For kind 1 the host is a WebViewController:
 * page loads show and clear the spinner and keep its back and forward buttons in step with the
 * history. Kind 1 also shows a one-time message, logs a screen view, and cancels the load on
 * certificate errors. For any kind but 0, link handling keeps web and file links in the view,
 * sends .pdf and .docx files through the Google Docs viewer, and hands other schemes to outside
 * apps. Kind 0 opens web links in a new WebViewController from a table cell.
 */
package com.welriria.apis;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import app.lifts.ResortApplication;


public final class WebNavigationClient extends WebViewClient {
    /**
     * With kind 0 the host is a TypedItemHolder; with any other kind, link handling casts the host
     * to WebViewController, while the other callbacks act only for kind 1.
     */
    public final int kind;
    public final Object host;

    public WebNavigationClient(Object host, int kind) {
        super();
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        switch (this.kind) {
            case 1: {
                WebViewController wvc = (WebViewController)this.host;
                // The buttons are refreshed on every resource load, so they follow the history
                // before the page finishes.
                wvc.bButton.setEnabled(webView.canGoBack());
                wvc.fButton.setEnabled(webView.canGoForward());
                return;
            }
            default:
        }
        // Kinds other than 1 keep WebViewClient's default behaviour here and in the other
        // callbacks.
        super.onLoadResource(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        switch (this.kind) {
            case 1: {
                // The spinner is called with null here and with an empty string in onPageStarted,
                // bracketing each page load.
                ResortApplication.showSpinner(null);
                WebViewController wvc = (WebViewController)this.host;
                wvc.bButton.setEnabled(webView.canGoBack());
                wvc.fButton.setEnabled(webView.canGoForward());
                // The message is shown once and then removed from args, so later pages in the same
                // view do not repeat it.
                if (wvc.args.containsKey("message")) {
                    ResortApplication.showWarnAlert("", wvc.args.getString("message"));
                    wvc.args.remove("message");
                }
                // The title falls back from the "pageTitle" argument to the page's own title, then
                // to "Untitled".
                String pageTitle = wvc.args.getString("pageTitle");
                if (pageTitle == null) {
                    pageTitle = webView.getTitle();
                }
                if (pageTitle == null) {
                    pageTitle = "Untitled";
                }
                // The logged URL is the one the controller was opened with, not the url of the
                // page that just finished.
                String pageUrl = wvc.args.getString("url");
                Bundle bundle = new Bundle(4);
                bundle.putString("screen_class", "Web View");
                bundle.putString("screen_name", "Web Page");
                bundle.putString("app_web_page", pageTitle);
                bundle.putString("app_web_page_url", pageUrl);
                ResortApplication.logEvent(bundle, "screen_view");
                return;
            }
            default: {}
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.kind) {
            case 1: {
                ResortApplication.showSpinner("");
                return;
            }
            default:
        }
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (this.kind) {
            case 1: {
                Log.e("Error", webResourceError.getDescription().toString());
                return;
            }
            default:
        }
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler errorHandler, SslError sslError) {
        switch (this.kind) {
            case 1: {
                // Any certificate error cancels the load.
                errorHandler.cancel();
                return;
            }
            default:
        }
        super.onReceivedSslError(webView, errorHandler, sslError);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        switch (this.kind) {
            default: {
                WebViewController wvc = (WebViewController)this.host;
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                String url = uri.toString();
                if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
                    // Web and file links load in place unless they end in .pdf or .docx. Links
                    // already pointing at the viewer pass through, so the rewritten address is not
                    // rewritten again.
                    if (url.contains("docs.google.com/viewer") || !url.endsWith(".pdf") && !url.endsWith(".docx")) {
                        return false;
                    }
                    // Documents are shown through the Google Docs viewer
                    try {
                        // The document link is URL-encoded as UTF-8 and passed as the viewer's url
                        // parameter; if encoding fails, the WebView loads the original link
                        // itself.
                        String s4 = "https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
                        wvc.wView.loadUrl(s4);
                        return true;
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        return false;
                    }
                }
                // Other schemes are handed to an external app
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                try {
                    // true is returned even when no app can open the link, so the WebView never
                    // tries to load a non-web scheme itself.
                    wvc.startActivity(intent);
                    return true;
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    return true;
                }
            }
            case 0: {
                String url = request.getUrl().toString();
                boolean handled = false;
                // Any link starting with "http", including https, opens in a new WebViewController
                // pushed through the cell's table fragment; other links return false and load in
                // the current WebView.
                if (url.startsWith("http")) {
                    WebViewController wvc = WebViewController.newInstance(url, "");
                    ((TableFragment)((TypedItemHolder)this.host).content).pa.showFragment(wvc);
                    handled = true;
                }
                return handled;
            }
        }
    }
}
