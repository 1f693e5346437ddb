/*
 * Drives HomeActivity's Google, Facebook and LINE sign-ins through its WebViewClient. A site link
 * to a sign-in path is intercepted, and the sign-in screen the activity starts for result is
 * answered with a crafted Intent. Whatever the app then posts back to the site is read from the
 * PostingWebView shadow. Each answer carrying the needed tokens must be posted form-encoded to
 * that provider's mobile API path, while cancelled or incomplete answers post nothing and hide the
 * progress image. Sign-outs happen only when the site POSTs to the logout path.
 */
package com.gallavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.PostingWebView.class)
public class LoginJobsTest {
    private HomeActivity activity;
    private ShadowActivity screen;
    private WebView webView;
    private Pages.PostingWebView page;
    private WebViewClient client;

    @Before
    public void start() {
        // The current Facebook token is static state that outlives one activity, so it is cleared
        // before each test; cancelledOrFailedLoginsPostNothing relies on it starting null.
        LoginManager.getInstance().logOut();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        screen = shadowOf(activity);
        webView = activity.findViewById(R.id.web_view);
        page = Shadow.extract(webView);
        client = page.getWebViewClient();
    }

    /** Follows a site link to a sign-in, and answers its screen as the host. */
    private ShadowActivity.IntentForResult signIn(String path, int resultCode, Intent answer) {
        // True means the app took over the link instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://localhost" + path));
        assertTrue(activity.findViewById(R.id.progress_image_view).getVisibility() == View.VISIBLE);
        // Taking the next started screen off the queue lets one test answer several sign-ins in
        // turn; receiveResult hands the answer to the activity under that screen's request code.
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        screen.receiveResult(started.intent, resultCode, answer);
        return started;
    }

    private void assertPosted(String path, String body) {
        // The body is form-encoded: for the Google code "4/a+b", '/' becomes %2F and '+' becomes
        // %2B, giving auth_code=4%2Fa%2Bb.
        assertEquals("https://localhost/common/api/mobile/" + path, page.postedUrl);
        assertEquals(body, page.postedBody);
        assertTrue(activity.findViewById(R.id.progress_image_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void googleLoginPostsTheAuthCode() {
        Intent screenIntent = signIn("/accounts/google/login", Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "4/a+b")).intent;
        assertEquals(activity.getString(R.string.google_web_app_id), screenIntent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        assertPosted("google/login", "auth_code=4%2Fa%2Bb");
    }

    @Test
    public void facebookLoginPostsTheToken() {
        ShadowActivity.IntentForResult started = signIn("/accounts/facebook/login", Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "EAA+1"));
        // The screen must be started under the request code the Facebook login manager registers
        // its callback for, or the answer would not reach that callback.
        assertEquals(64206, started.requestCode);
        assertEquals(Arrays.asList("email", "public_profile"), started.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        assertPosted("facebook/login", "access_token=EAA%2B1");
    }

    @Test
    public void lineLoginPostsBothTokens() {
        Intent screenIntent = signIn("/accounts/line/login", Activity.RESULT_OK, new Intent()
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "a+b").putExtra(LineLoginApi.EXTRA_ID_TOKEN, "c.d")).intent;
        assertEquals(activity.getString(R.string.line_channel_id), screenIntent.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
        assertEquals(Arrays.asList("profile", "email", "openid"), screenIntent.getStringArrayListExtra(LineLoginApi.EXTRA_SCOPES));
        // Both tokens are sent in this order; only the '+' needs escaping, as '.' passes form
        // encoding unchanged.
        assertPosted("line/login", "access_token=a%2Bb&id_token=c.d");
    }

    @Test
    public void cancelledOrFailedLoginsPostNothing() {
        signIn("/accounts/google/login", Activity.RESULT_CANCELED, null);
        signIn("/accounts/facebook/login", Activity.RESULT_CANCELED, null);
        // A Facebook answer without a token counts as an error even with RESULT_OK.
        signIn("/accounts/facebook/login", Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        signIn("/accounts/line/login", Activity.RESULT_CANCELED, null);
        signIn("/accounts/line/login", Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_ERROR, "denied"));
        // A LINE answer with an access token but no ID token must also post nothing.
        signIn("/accounts/line/login", Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "no id token"));
        assertNull(page.postedUrl);
        assertTrue(activity.findViewById(R.id.progress_image_view).getVisibility() == View.GONE);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void postedLogoutSignsOutOfGoogleAndFacebook() {
        signIn("/accounts/google/login", Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code"));
        signIn("/accounts/facebook/login", Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token"));

        // A GET of the logout page alone keeps both sign-ins.
        client.shouldInterceptRequest(webView, Pages.request("GET", "https://localhost/accounts/logout"));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNotNull(AccessToken.getCurrentAccessToken());

        client.shouldInterceptRequest(webView, Pages.request("POST", "https://localhost/accounts/logout"));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
