/*
 * Routes WebView navigation between the app's own site, native handlers and external apps, and
 * relays page lifecycle events to a Delegate. shouldOverrideUrlLoading sorts each URL by host.
 * Site pages load in the WebView unless their path is a Google, Facebook or LINE login, which the
 * delegate takes over. Payment hosts are reported but still load, and one AddThis menu URL copies
 * the current page URL instead. Anything else goes to the OS as an ACTION_VIEW intent.
 * shouldInterceptRequest only watches for a posted logout, and every delegate call is skipped when
 * the delegate is null.
 */
package com.gallavex.app;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Objects;

class MyWebViewClient extends WebViewClient {
    interface Delegate {
        void onNavigatingGoogleLogin();

        void onNavigatingFacebookLogin();

        void onNavigatingLineLogin();

        void onNavigatingLogout();

        void onNavigatingPayment(String url);

        void onPageStarted();

        void onPageFinished(String url);

        void onPageLoad(String urlString);

        void onReceivedError(String description, String url);
    }

    public static final String scheme = "https";

    public static String getHostname(Context context) {
        return context.getString(R.string.website_domain_name);
    }

    public static String getBaseUrl(Context context) {
        return String.format("%s://%s", scheme, getHostname(context));
    }

    private final Delegate delegate;

    public MyWebViewClient(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Matches the host itself or any subdomain, case-insensitively: with "example.com",
     * "shop.example.com" matches but "badexample.com" does not, because the leading dot is
     * required.
     */
    private static boolean isSiteHost(String host, String hostname) {
        String h = host.toLowerCase(java.util.Locale.ROOT);
        String d = hostname.toLowerCase(java.util.Locale.ROOT);
        return h.equals(d) || h.endsWith("." + d);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);

        String host = uri.getHost();
        Log.i("[WebView] loadUrl: ", uri.toString());
        if (host == null) {
            // No host: let the OS handle it below.
        } else if (isSiteHost(host, getHostname(view.getContext()))) {
            // Reported for every site URL, including login URLs that are then consumed below.
            if (delegate != null) delegate.onPageLoad(url);

            // Social logins are handled natively.
            if (Objects.requireNonNull(uri.getPath()).contains("/accounts/google/login")) {
                if (delegate != null) delegate.onNavigatingGoogleLogin();
                return true;
            } else if (uri.getPath().contains("/accounts/facebook/login")) {
                if (delegate != null) delegate.onNavigatingFacebookLogin();
                return true;
            } else if (uri.getPath().contains("/accounts/line/login")) {
                if (delegate != null) delegate.onNavigatingLineLogin();
                return true;
            }
            // Returning false lets the WebView load the site page itself.
            return false;
        } else if (host.endsWith("addthis.com")) {
            // Override 'Copy link' on the AddThis 'More services' page natively.
            if (uri.toString().equals("https://s7.addthis.com/static/standaloneExpandedMenu.html")) {
                String link = view.getUrl();

                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("AddThisCopyLink", link);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(view.getContext(), link + " Copied", Toast.LENGTH_LONG).show();
                return true;
            }
        } else if (host.contains("2c2p")) {
            if (delegate != null) delegate.onNavigatingPayment(url);
            return false;
        } else if (("." + host).contains(".mpu")) {
            if (delegate != null) delegate.onNavigatingPayment(url);
            return false;
        }

        // Otherwise allow the OS to handle it
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("[WebView] no app for: ", url);
        }
        // True is returned even when no app could open the URL, so the WebView never loads these
        // URLs itself.
        return true;
    }

    // Detects a posted logout so the delegate can sign out natively.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // WebView calls this method on a background thread, so onNavigatingLogout runs off the UI
        // thread.
        if (request.getMethod().equalsIgnoreCase("post") &&
                Objects.requireNonNull(request.getUrl().getPath()).contains("/accounts/logout")) {
            if (delegate != null) delegate.onNavigatingLogout();
        }

        // The superclass result lets the request proceed unchanged; logout detection only
        // observes.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (delegate != null) delegate.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (delegate != null) delegate.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
        super.onReceivedError(view, request, error);

        // view.getUrl() is the page being shown, which can differ from the failing request's URL,
        // for example when a subresource fails.
        if (delegate != null) delegate.onReceivedError(error.getDescription().toString(), view.getUrl());
    }

}
