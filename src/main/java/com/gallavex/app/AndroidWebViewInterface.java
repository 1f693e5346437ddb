/*
 * Bridge object handed to the WebView's JavaScript: a page calls redirectToWebView(url), which
 * passes the URL unchanged to the WebViewInterface listener given at construction.
 */
package com.gallavex.app;

import android.webkit.JavascriptInterface;

public class AndroidWebViewInterface {

    WebViewInterface webViewInterface;

    public AndroidWebViewInterface(WebViewInterface webViewInterface) {
        this.webViewInterface = webViewInterface;
    }

    @JavascriptInterface
    public void redirectToWebView(String url) {
        webViewInterface.onNavigation2c2pPayment(url);
    }

    interface WebViewInterface {
        void onNavigation2c2pPayment(String url);
    }
}
