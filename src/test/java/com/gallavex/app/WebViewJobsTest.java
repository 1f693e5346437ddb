/*
 * Exercises how HomeActivity sets up and steers its WebView: the splash, the loading image and
 * user-agent marker, link routing, payment pages and their cookies, the JavaScript bridge,
 * copy-link, file picking, alerts, back navigation and the error view. Robolectric's WebView loads
 * nothing, so the tests call the WebViewClient and WebChromeClient hooks themselves. They advance
 * the main looper with pass() to run the activity's delayed and posted work.
 */
package com.gallavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
    /**
     * The activity appends this, leading space included, to the user agent on site pages; checks
     * for its absence use the trimmed text so any placement counts.
     */
    private static final String MARKER = " GallaVex/App";

    private HomeActivity activity;
    private WebView webView;
    private ShadowWebView page;
    private WebViewClient client;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        webView = activity.findViewById(R.id.web_view);
        page = shadowOf(webView);
        client = page.getWebViewClient();
    }

    private void pass(Duration time) {
        // Runs main-looper tasks due within the given time; Duration.ZERO runs only what is
        // already due, such as posted loads.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchShowsSplashThenTheSiteAfterThreeSeconds() {
        assertEquals("Version: 1.5.7", ((android.widget.TextView) activity.findViewById(R.id.version_text_view)).getText().toString());
        assertTrue(shown(R.id.launch_image_view));
        assertFalse(shown(R.id.web_view));
        assertEquals("https://localhost", page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(MARKER));
        assertTrue(page.getJavascriptInterface("AndroidWebViewInterface") instanceof AndroidWebViewInterface);

        pass(Duration.ofSeconds(3));
        assertFalse(shown(R.id.launch_image_view));
        assertTrue(shown(R.id.web_view));
    }

    @Test
    public void pageProgressShowsLoadingAfterSplashAndRestoresMarker() {
        // While the splash is up, a page start must not add the loading image on top of it.
        client.onPageStarted(webView, "https://localhost/a", null);
        assertFalse("no loading image over the splash", shown(R.id.progress_image_view));

        client.onPageFinished(webView, "https://localhost/a");
        assertFalse(shown(R.id.launch_image_view));
        assertTrue(shown(R.id.web_view));
        client.onPageStarted(webView, "https://localhost/b", null);
        assertTrue(shown(R.id.progress_image_view));

        webView.getSettings().setUserAgentString("agent");
        // Finishes on another host, or on the site's /mpu/ path, leave the user agent as set.
        client.onPageFinished(webView, "https://pay.2c2p.com/b");
        client.onPageFinished(webView, "https://localhost/mpu/b");
        assertEquals("agent", webView.getSettings().getUserAgentString());
        client.onPageFinished(webView, "https://localhost/b");
        assertFalse(shown(R.id.progress_image_view));
        // A finish on an ordinary site page hides the loading image and appends the marker to the
        // current agent: "agent" becomes "agent" + MARKER.
        assertEquals("agent" + MARKER, webView.getSettings().getUserAgentString());
    }

    @Test
    public void siteLinksStayAndOtherLinksGoToTheOs() {
        ShadowActivity screen = shadowOf(activity);
        // False lets the WebView load the link itself; the host match ignores case and accepts a
        // subdomain of the site.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://localhost/shop"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://M.LocalHost/shop"));
        assertNull(screen.getNextStartedActivity());

        // A host that only ends with the site's name, and non-web schemes, leave the app as
        // ACTION_VIEW Intents carrying the URL unchanged.
        for (String url : new String[]{"https://notlocalhost/x", "mailto:a@b.c"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            Intent started = screen.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        assertNull(screen.getNextStartedActivity());

        // Makes Robolectric throw when no activity can take a started Intent, so the next call
        // proves that the app absorbs the failure and still claims the link.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue("no app for the link: nothing starts and nothing crashes",
                client.shouldOverrideUrlLoading(webView, "unknown:x"));
    }

    /** A payment redirect drops the marker, loads the payment page and carries the cookies. */
    private void assertPaymentRedirect(String paymentUrl, Runnable redirect) {
        webView.loadUrl("https://localhost/cart");
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://localhost/cart", "session=abc");
        redirect.run();
        pass(Duration.ZERO);
        assertEquals(paymentUrl, page.getLastLoadedUrl());
        assertFalse(webView.getSettings().getUserAgentString().contains(MARKER.trim()));

        // With the store emptied, following a link back to the site must write the saved session
        // cookie back for that site.
        cookies.removeAllCookies(null);
        client.shouldOverrideUrlLoading(webView, "https://localhost/return");
        assertEquals("session=abc", cookies.getCookie("https://localhost/return"));
    }

    @Test
    public void paymentHostDropsMarkerAndCarriesCookiesToTheNextSitePage() {
        String url = "https://pay.mpu-bank.com/pay";
        // The link is left to the WebView, yet the payment page must still appear as loaded, with
        // the marker gone.
        assertPaymentRedirect(url, () -> assertFalse(client.shouldOverrideUrlLoading(webView, url)));
    }

    @Test
    public void bridgeRedirectsOnlyFromTheSite() {
        AndroidWebViewInterface bridge = (AndroidWebViewInterface) page.getJavascriptInterface("AndroidWebViewInterface");
        webView.loadUrl("https://localhost:8443/cart");
        bridge.redirectToWebView("https://pay.2c2p.com/a");
        pass(Duration.ZERO);
        // A site page on another port does not count as the site, so the bridge call is dropped.
        assertEquals("ignored from another port", "https://localhost:8443/cart", page.getLastLoadedUrl());

        assertPaymentRedirect("https://pay.2c2p.com/a", () -> bridge.redirectToWebView("https://pay.2c2p.com/a"));
    }

    @Test
    public void addThisCopyLinkCopiesTheCurrentUrl() {
        webView.loadUrl("https://localhost/item/1");
        // The copy-link menu page of the AddThis sharing widget is intercepted; the current page
        // URL goes to the clipboard, and a toast shows it followed by " Copied".
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://s7.addthis.com/static/standaloneExpandedMenu.html"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://localhost/item/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("https://localhost/item/1 Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileInputPicksAnImageOrNullOnCancel() {
        WebChromeClient chrome = page.getWebChromeClient();
        // A holder the lambda can write to; each round resets it to an empty array, so a null or
        // matching value proves the callback ran with that answer.
        Uri[][] picked = new Uri[1][];
        for (Uri image : new Uri[]{Uri.parse("content://media/images/7"), null}) {
            picked[0] = new Uri[0];
            assertTrue(chrome.onShowFileChooser(webView, value -> picked[0] = value, null));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
            assertEquals("image/*", get.getType());
            shadowOf(activity).receiveResult(chooser, image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    image == null ? null : new Intent().setData(image));
            if (image == null) {
                assertNull(picked[0]);
            } else {
                assertEquals(image, picked[0][0]);
            }
        }
    }

    @Test
    public void alertIsConfirmedAtOnce() {
        boolean[] confirmed = new boolean[1];
        // Reads the outcome handed to the JsResult; true means the alert was confirmed within
        // onJsAlert, with no dialog left to answer.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(page.getWebChromeClient().onJsAlert(webView, "https://localhost", "hi", result));
        assertTrue(confirmed[0]);
    }

    @Test
    public void backGoesBackInTheWebViewElseLeaves() {
        webView.loadUrl("https://localhost/console/member/order/detail/9");
        // Fakes history so back goes back in the WebView; after leaving this order page the marker
        // is absent from the user agent.
        page.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(webView.getSettings().getUserAgentString().contains(MARKER.trim()));
        assertFalse(activity.isFinishing());

        page.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorShowsErrorViewAndRetryBringsThePageBack() {
        // A connection error on the main request; pass then lets the splash time run out.
        client.onReceivedError(webView, Pages.request("GET", "https://localhost"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        pass(Duration.ofSeconds(3));
        assertTrue(shown(R.id.error_relative_layout));
        assertFalse(webView.isEnabled());
        client.onPageFinished(webView, "https://localhost");
        assertFalse(shown(R.id.web_view));
        // The error is logged under the Crashlytics tag with its message, the device brand and
        // model, and the URL; at least one entry carries a throwable.
        String crashLog = ShadowLog.getLogsForTag("Crashlytics").toString();
        assertTrue(crashLog, crashLog.contains("WebView errMsg / time : net::ERR_CONNECTION_REFUSED"));
        assertTrue(crashLog.contains("Device Brand / Model: "));
        assertTrue(crashLog.contains("WebView url: https://localhost"));
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.throwable != null));

        // Try again reloads once and hides the error view, and the next finished page brings the
        // WebView back.
        activity.findViewById(R.id.try_again_button).performClick();
        assertEquals(1, page.getReloadInvocations());
        assertFalse(shown(R.id.error_relative_layout));
        client.onPageFinished(webView, "https://localhost");
        assertTrue(shown(R.id.web_view));
    }
}
