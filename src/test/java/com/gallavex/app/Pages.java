/*
 * Builds fake WebResourceRequest objects for calling WebViewClient hooks directly, and a WebView
 * shadow whose postUrl only stores its arguments; LoginJobsTest installs the shadow with @Config
 * and reads the stored fields.
 */
package com.gallavex.app;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Test helpers: a request as the WebView makes one, and a WebView shadow that records postUrl. */
final class Pages {
    private Pages() {
    }

    static WebResourceRequest request(String method, String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // Every request reports itself as a main-frame request with no redirect, gesture or
            // headers.
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both stay null until the first post, which lets a test assert that nothing was posted.
         */
        String postedUrl;
        String postedBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedBody = new String(postData, StandardCharsets.UTF_8);
        }
    }
}
