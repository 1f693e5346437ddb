/*
 * Hosts the app's site in one WebView and connects it to native sign-in, payments, notifications
 * and in-app updates. MyWebViewClient is built with this activity as its Delegate, so page events
 * and login, logout and payment navigations arrive as the Delegate methods below, while page
 * scripts reach onNavigation2c2pPayment through AndroidWebViewInterface. Google, Facebook and LINE
 * sign-in results become form-encoded POSTs to the site's mobile login endpoints, loaded inside
 * the WebView. The user agent marker and the cookies field are shared state: payment navigations
 * clear the agent and save cookies, onPageLoad replays them, and onPageFinished restores the
 * marker.
 */
package com.gallavex.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class HomeActivity extends AppCompatActivity implements MyWebViewClient.Delegate, AndroidWebViewInterface.WebViewInterface {

    public static final String TAG = "HomeActivity";

    /**
     * Site root from MyWebViewClient.getBaseUrl; the login endpoints are appended to it, and
     * isBaseUrlPage compares pages against its scheme, host and port.
     */
    private String baseUrl;
    private WebView mWebView;
    private ImageView mLaunchImageView;
    private ImageView mProgressImageView;
    private TextView mVersionTextView;
    private RelativeLayout mErrorRelativeLayout;

    // For File Chooser
    private ValueCallback<Uri[]> uploadMessage;

    private GoogleSignInClient googleSignInClient;

    private CallbackManager facebookCallbackManager;
    private LoginManager facebookLoginManager;

    /**
     * Cookie store shared with the WebView; the payment handlers read from it and onPageLoad
     * writes the saved cookies back into it.
     */
    CookieManager cookieManager = CookieManager.getInstance();

    /**
     * Remote-config priority that checkVersion uses to pick the update flow: below 2 means
     * immediate, above 1 means flexible. Starting at 2 means that, before any fetch completes,
     * only a flexible update could be chosen.
     */
    private long updatePriority = 2;

    /**
     * Request code passed with the notification permission request.
     */
    private static final int RC_NOTIFICATION = 30001;
    /**
     * Request code compared in onActivityResult to hand results to the Facebook callback manager;
     * it must equal the code the Facebook SDK starts its login screen with, or its results are
     * never forwarded.
     */
    private static final int RC_FACEBOOK_SIGN_IN = 64206;

    private AppUpdateManager appUpdateManager;

    /**
     * Result of the blocking update screen: if the user backs out (RESULT_CANCELED) the activity
     * finishes, so the app is not usable without updating. Launchers are registered as field
     * initializers because registerForActivityResult must be called before the activity is
     * started.
     */
    private final ActivityResultLauncher<IntentSenderRequest> immediateUpdateActivityResult =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> {
                        // handle callback
                        if (result.getResultCode() == RESULT_CANCELED) {
                            //back btn pressed
                            finish();
                        }
                    });
    /**
     * A flexible update may be declined, so its result is ignored and the app keeps running.
     */
    private final ActivityResultLauncher<IntentSenderRequest> flexibleUpdateActivityResult =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> {});

    /**
     * Answers the pending WebView file request. A picked item arrives as the result intent's data
     * URI and is passed on as a one-element array; a cancel or an empty result passes null, which
     * tells the WebView that no file was chosen.
     */
    private final ActivityResultLauncher<Intent> fileChooserActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Ignores results when no file chooser request is pending.
                            if (uploadMessage != null) {

                                String dataString = null;
                                if (result.getData() != null) {
                                    dataString = result.getData().getDataString();
                                }
                                Uri[] results = null;

                                if (dataString != null) {
                                    results = new Uri[]{Uri.parse(result.getData().getDataString())};
                                }

                                uploadMessage.onReceiveValue(results);
                                // Cleared so the next onShowFileChooser starts with a fresh
                                // callback.
                                uploadMessage = null;
                            }
                        }
                    });


    //region ::::: LOGIN RELATED :::::
    private final ActivityResultLauncher<Intent> googleLoginActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Only feeds the log line; the POST below depends on the account
                            // alone.
                            boolean isLoggedIn = false;

                            // A failed or cancelled sign-in shows up as ApiException from
                            // getResult below, which is caught and only printed.
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());

                            // The Task returned from this call is always completed, no need to attach
                            // a listener.
                            try {
                                GoogleSignInAccount account = task.getResult(ApiException.class);

                                if (account != null) {
                                    isLoggedIn = true;

                                    // send the auth code to the server
                                    runOnUiThread(() -> {
                                        try {
                                            String authCode = account.getServerAuthCode();
                                            // The server auth code, requested in onCreate with the
                                            // web client id, is form-encoded as auth_code=<code>;
                                            // URLEncoder leaves only ASCII, so getBytes with the
                                            // default charset yields the same bytes.
                                            String body = "auth_code=" + URLEncoder.encode(authCode, "UTF-8");
                                            // postUrl sends the body as a POST and loads the
                                            // server's response in the WebView, so the session is
                                            // set inside the WebView's cookies.
                                            mWebView.postUrl(baseUrl + "/common/api/mobile/google/login", body.getBytes());
                                            // Shows the spinner again after onActivityResult hid
                                            // it; onPageFinished hides it once the login response
                                            // page loads.
                                            mProgressImageView.setVisibility(View.VISIBLE);

                                        } catch (UnsupportedEncodingException e1) {
                                            e1.printStackTrace();
                                        }

                                    });
                                }

                                Log.d(TAG, "[onActivityResult] isLoggedIn = " + isLoggedIn);
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                    });

    private final ActivityResultLauncher<Intent> lineLoginActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            boolean isLoggedIn = false;

                            LineLoginResult lineLoginResult = LineLoginApi.getLoginResultFromIntent(result.getData());
                            // SUCCESS with both a credential and an ID token posts them; SUCCESS
                            // missing either only logs false; CANCEL and every other code are only
                            // logged.
                            switch (lineLoginResult.getResponseCode()) {
                                case SUCCESS:
                                    @Nullable LineCredential lineCredential = lineLoginResult.getLineCredential();
                                    @Nullable LineIdToken lineIdToken = lineLoginResult.getLineIdToken();

                                    if (lineCredential != null && lineIdToken != null) {
                                        isLoggedIn = true;

                                        // send the tokens to the server
                                        runOnUiThread(() -> {
                                            try {
                                                String accessToken = lineCredential.getAccessToken().getTokenString();
                                                String idToken = lineIdToken.getRawString();

                                                StringBuilder sb = new StringBuilder();
                                                // Example: access token a+b and ID token x/y give
                                                // the body access_token=a%2Bb&id_token=x%2Fy.
                                                sb.append(String.format("access_token=%s", URLEncoder.encode(accessToken, "UTF-8")));
                                                sb.append(String.format("&id_token=%s", URLEncoder.encode(idToken, "UTF-8")));
                                                String body = sb.toString();

                                                mWebView.postUrl(baseUrl + "/common/api/mobile/line/login", body.getBytes());
                                                mProgressImageView.setVisibility(View.VISIBLE);

                                            } catch (UnsupportedEncodingException e1) {
                                                e1.printStackTrace();
                                            }

                                        });

                                        Log.d(TAG, "[onActivityResult] isLoggedIn = true");
                                    }

                                    Log.d(TAG, "[onActivityResult] isLoggedIn = " + isLoggedIn);
                                    break;
                                case CANCEL:
                                    // Login canceled by user.
                                    Log.d(TAG, "[onActivityResult] Canceled");
                                    break;
                                default:
                                    // Login canceled due to other error.
                                    Log.e(TAG, "[onActivityResult] Error: " + lineLoginResult.getErrorData());
                            }
                        }
                    });
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_home);


        /**in App updates **/
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Firebase initialization, the notification prompt and the remote-config update check run
        // only when Play services report SUCCESS; the WebView setup below runs either way.
        if (new GoogleServiceChecker().isGoogleServiceAvailable(this)) {
            //use Firebase
            FirebaseApp.initializeApp(/*context=*/this);

            askNotificationPermission();

            checkUpdatePriority();
        }

        // Read before the WebView is configured, since loadUrl, the login POSTs and isBaseUrlPage
        // all depend on it.
        baseUrl = MyWebViewClient.getBaseUrl(this);
        Log.d(TAG, "baseUrl = " + baseUrl);

        mWebView = findViewById(R.id.web_view);
        mLaunchImageView = findViewById(R.id.launch_image_view);
        mVersionTextView = findViewById(R.id.version_text_view);
        mErrorRelativeLayout = findViewById(R.id.error_relative_layout);
        ImageButton tryAgainButton = findViewById(R.id.try_again_button);
        mProgressImageView = findViewById(R.id.progress_image_view);

        // Loading Image
        Glide.with(getBaseContext()).load(R.drawable.loading).into(mProgressImageView);

        // Animated launch image, hidden by whichever comes first: the 3-second timer or the first
        // finished page.
        Glide.with(getApplicationContext()).asGif().load(R.drawable.launch).into(mLaunchImageView);

        // Configure the client to request the required data.
        googleSignInClient = GoogleSignIn.getClient(
                this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestServerAuthCode(getString(R.string.google_web_app_id))
                        .requestEmail()
                        .build());

        // Facebook results reach the callback registered here only after onActivityResult forwards
        // them to facebookCallbackManager.
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginManager = LoginManager.getInstance();
        facebookLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        facebookLoginManager.registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Reads the SDK's current token rather than loginResult's; isLoggedIn only
                        // feeds the log, while the POST needs only a non-null token.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        boolean isLoggedIn = (accessToken != null) && !accessToken.isExpired();

                        if (accessToken != null) {
                            runOnUiThread(() -> {
                                try {
                                    String authToken = accessToken.getToken();
                                    // Sends access_token=<encoded token>, the same pattern as the
                                    // Google and LINE handlers.
                                    String body = "access_token=" + URLEncoder.encode(authToken, "UTF-8");
                                    mWebView.postUrl(baseUrl + "/common/api/mobile/facebook/login", body.getBytes());
                                    mProgressImageView.setVisibility(View.VISIBLE);

                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }

                            });
                        }

                        Log.d(TAG, "[onNavigatingFacebookLogin] onSuccess: isLoggedIn = " + isLoggedIn);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "[onNavigatingFacebookLogin] onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, "[onNavigatingFacebookLogin] onError: " + exception.getMessage());
                    }
                });

        // WebView Settings
        WebSettings webSetting = mWebView.getSettings();
        // JavaScript must be on for page scripts to reach AndroidWebViewInterface.
        webSetting.setJavaScriptEnabled(true);

        cookieManager.setAcceptCookie(true);
        // Lets content embedded from other domains keep its cookies inside this WebView.
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        //Append the GallaVex/App marker to the user agent
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " GallaVex/App");

        Log.i(TAG, "The user agent is: " + webSetting.getUserAgentString());

        // The enabled state serves as a no-error flag: onReceivedError clears it, the retry button
        // sets it, and both the timer and onPageFinished reveal the WebView only while it is set.
        mWebView.setEnabled(true);
        // Exposed to page scripts as window.AndroidWebViewInterface; redirectToWebView is its only
        // @JavascriptInterface method, so it is the only one scripts can call.
        mWebView.addJavascriptInterface(new AndroidWebViewInterface(this), "AndroidWebViewInterface");

        // Stays hidden behind the launch image until the timer or onPageFinished shows it.
        mWebView.setVisibility(View.INVISIBLE);

        mWebView.setWebViewClient(new MyWebViewClient(this));

        //To handle file choosing and window.alert()
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Held until fileChooserActivityResultLauncher answers it; returning true tells
                // the WebView the app handles the request. The page's accept types in
                // fileChooserParams are not consulted: only images are offered.
                uploadMessage = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                Intent chooserIntent = Intent.createChooser(i, "File Chooser");
                fileChooserActivityResultLauncher.launch(chooserIntent);
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Confirms every alert at once without showing a dialog, so a script blocked on
                // alert() continues immediately.
                result.confirm();
                return true;
            }
        });

        // The page starts loading while the launch image still covers the screen.
        mWebView.loadUrl(baseUrl);
        // Interval equals duration and onTick is empty, so the only effect is onFinish after about
        // 3 seconds, hiding the splash even if no page has finished yet.
        new CountDownTimer(3000, 3000) {  // 3 Seconds
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                mLaunchImageView.setVisibility(View.GONE);
                mVersionTextView.setVisibility(View.GONE);

                if (mWebView.isEnabled()) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        }.start();
        // The version shown on the splash is a fixed literal, not read from the installed package.
        String versionName = "1.5.7";
        mVersionTextView.setText(String.format(Locale.getDefault(), "Version: %s", versionName));

        // Re-enables the WebView before reloading so the reload's onPageFinished can show it
        // again, then hides the error panel.
        tryAgainButton.setOnClickListener(view -> {
            mWebView.setEnabled(true);
            mWebView.reload();
            mErrorRelativeLayout.setVisibility(View.GONE);
        });


        // hide all views before page loaded
        mErrorRelativeLayout.setVisibility(View.GONE);
        // The spinner starts hidden; onPageStarted shows it only once the splash is gone.
        mProgressImageView.setVisibility(View.GONE);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * The inner SDK check limits the request to Android 13 (TIRAMISU) and later, where
     * POST_NOTIFICATIONS is a runtime permission.
     */
    private void askNotificationPermission() {         // Check if POST_NOTIFICATIONS is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, RC_NOTIFICATION);
            }
        }
    }


    /**
     * Results for the registered launchers also pass through here on their way to super, which
     * dispatches them to the launcher callbacks, so the spinner is hidden before each of those
     * callbacks runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);
        FirebaseCrashlytics.getInstance().log("[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);
        mProgressImageView.setVisibility(View.GONE);

        if (requestCode == RC_FACEBOOK_SIGN_IN) {
            // Pass the activity result to the Facebook SDK
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // super must still run: it delivers results to the update, file chooser and login
        // launchers.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back walks WebView history when there is any. Leaving an order detail page resets the agent
     * to the WebView default without the marker; onPageFinished adds the marker back unless the
     * new URL matches a payment substring.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            if (Objects.requireNonNull(mWebView.getUrl()).contains("console/member/order/detail")) {
                WebSettings webSetting = mWebView.getSettings();
                webSetting.setUserAgentString("");
            }
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Skipped while the splash is still visible, so the first load shows only the launch
     * animation.
     */
    @Override
    public void onPageStarted() {
        if (mLaunchImageView.getVisibility() != View.VISIBLE) {
            mProgressImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(String url) {
        // Any finished page ends the splash, even before the 3-second timer.
        mLaunchImageView.setVisibility(View.GONE);
        mVersionTextView.setVisibility(View.GONE);

        mProgressImageView.setVisibility(View.GONE);

        if (mWebView.isEnabled()) {
            mWebView.setVisibility(View.VISIBLE);
        }

        WebSettings webSetting = mWebView.getSettings();
        String userAgent = webSetting.getUserAgentString();

        // Restores the marker after a payment flow reset the agent: an ordinary site page gets "
        // GallaVex/App" appended, while URLs containing either payment substring keep the default
        // agent. The contains check stops the marker from being appended twice.
        if (!userAgent.contains("GallaVex/App") && !url.contains("2c2p") && !url.contains("mpu")){
            webSetting.setUserAgentString(userAgent + " GallaVex/App");
        }
    }

    /**
     * Each load error is sent to Crashlytics as log lines followed by one non-fatal exception, so
     * the lines appear in that exception's report.
     */
    @Override
    public void onReceivedError(String errMsg, String url) {
        FirebaseCrashlytics.getInstance().log("WebView errMsg / time : " + errMsg + " / " + System.currentTimeMillis());
        FirebaseCrashlytics.getInstance().log("Device Brand / Model: " + Build.BRAND + " / " + Build.DEVICE);
        FirebaseCrashlytics.getInstance().log("WebView url: " + url);
        FirebaseCrashlytics.getInstance().recordException(new Exception("WebView error", new RuntimeException("WebView Error")));

        Log.e(TAG, "[WebView] onError: " + errMsg);

        // The error view covers the page; the WebView stays disabled until retry.
        mWebView.setEnabled(false);
        mErrorRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cookie string saved by a payment navigation and replayed once by onPageLoad onto the next
     * page's URL; null means nothing is pending.
     */
    String cookies;
    @Override
    public void onPageLoad(String url) {
        // Copies the saved cookies onto the new URL, flushes them to storage at once, then clears
        // the field so later loads do not reapply them.
        if(cookies != null){
            cookieManager.setCookie(url, cookies);
            cookieManager.flush();
            // read the cookies back once after setting them
            cookieManager.getCookie(url);
            cookies = null;
        }
    }

    @Override
    public void onNavigatingPayment(String url) {
        // Posted so the settings change and the load run on the UI thread after the current
        // callback returns; setting an empty agent makes the WebView use its default one, without
        // the marker.
        mWebView.post(() ->
        {
            //Remove User Agent for third party payment
            WebSettings webSetting = mWebView.getSettings();
            webSetting.setUserAgentString("");

            //Keep the current cookies to set them on the next page
            cookies = cookieManager.getCookie(mWebView.getUrl());
            mWebView.loadUrl(url);
        });
    }

    @Override
    public void onNavigatingGoogleLogin() {
        FirebaseCrashlytics.getInstance().log("[onNavigatingGoogleLogin]");
        mProgressImageView.setVisibility(View.VISIBLE);

        // Signing out first makes the account picker appear each time instead of reusing the last
        // account; the result returns through googleLoginActivityResultLauncher.
        googleSignInClient.signOut();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        googleLoginActivityResultLauncher.launch(signInIntent);
    }

    @Override
    public void onNavigatingFacebookLogin() {
        FirebaseCrashlytics.getInstance().log("[onNavigatingFacebookLogin]");
        mProgressImageView.setVisibility(View.VISIBLE);

        // Starts the Facebook login screen; the result comes back through onActivityResult,
        // matched by RC_FACEBOOK_SIGN_IN, to the callback registered in onCreate.
        facebookLoginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    @Override
    public void onNavigatingLineLogin() {
        FirebaseCrashlytics.getInstance().log("[onNavigatingLineLogin]");
        mProgressImageView.setVisibility(View.VISIBLE);

        // Errors building or launching the login intent are caught and logged only.
        try {
            Intent intent = LineLoginApi.getLoginIntent(
                    this,
                    getString(R.string.line_channel_id),
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE, Scope.OC_EMAIL, Scope.OPENID_CONNECT))
                            .build());
            lineLoginActivityResultLauncher.launch(intent);

        } catch (Exception e) {
            Log.e(TAG, "[onNavigatingLineLogin] onError: " + e);
        }
    }

    @Override
    public void onNavigatingLogout() {
        FirebaseCrashlytics.getInstance().log("[onNavigatingLogout]");
        // Google Logout
        boolean isGoogleLoggedIn = GoogleSignIn.getLastSignedInAccount(this) != null;
        if (isGoogleLoggedIn) {
            googleSignInClient.signOut();
        }

        // Facebook Logout
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isFacebookLoggedIn = (accessToken != null) && !accessToken.isExpired();
        if (isFacebookLoggedIn) {
            facebookLoginManager.logOut();
        }
    }

    @Override
    public void onNavigation2c2pPayment(String url) {
        // JavascriptInterface methods run on a background thread, and WebView calls must run on
        // the UI thread, hence the post.
        mWebView.post(() ->
        {
            String currentUrl = mWebView.getUrl();
            // Acts only while the current page shares scheme, host and port with baseUrl, so
            // script on a page from another origin cannot trigger the switch.
            if (!isBaseUrlPage(currentUrl)) {
                Log.w(TAG, "[onNavigation2c2pPayment] ignored request from " + currentUrl);
                return;
            }

            //Remove User Agent for third party payment
            WebSettings webSetting = mWebView.getSettings();
            webSetting.setUserAgentString("");

            //Keep the current cookies to set them on the next page
            cookies = cookieManager.getCookie(currentUrl);
            mWebView.loadUrl(url);
        });
    }

    /**
     * Origin match: schemes and hosts are compared case-insensitively and ports exactly, with -1
     * when absent. A base with host Example matches a page with host example, but a page with
     * scheme http against an https base, or with an explicit port 8443 against a base with none,
     * fails. A null url or baseUrl returns false.
     */
    private boolean isBaseUrlPage(String url) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getPort() == page.getPort();
    }

    /**
     * Fetches at most once an hour, reusing cached values within 3600 s, then reads
     * in_app_update_priority, falling back to remote_config_defaults. checkVersion runs once
     * either way: from the complete listener on success, from the failure listener on failure.
     */
    private void checkUpdatePriority() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    firebaseRemoteConfig.activate();
                    // Read on failure too, so a failed fetch still yields the last activated or
                    // default value.
                    updatePriority = firebaseRemoteConfig.getLong("in_app_update_priority");
                    // On failure the failure listener below runs the check.
                    if (task.isSuccessful()) checkVersion();
                })
                .addOnFailureListener(e -> {
                    Log.i("[FirebaseRemoteConfig]", "Fail: " + e.getMessage());
                    checkVersion();
                });
    }

    /**
     * With an update available, a priority below 2 starts the immediate flow if IMMEDIATE is
     * allowed, and a priority of 2 or more starts the flexible flow if FLEXIBLE is allowed.
     * Otherwise nothing starts: priority 3 with only IMMEDIATE allowed, for example, starts
     * nothing. Without an available update, a finished flexible download is installed, which
     * restarts the app.
     */
    private void checkVersion() {
        Log.i("[FirebaseRemoteConfig]", "Priority:" + updatePriority);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && updatePriority < 2) {
                    startImmediateUpdate(appUpdateInfo);
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && updatePriority > 1) {

                    startFlexibleUpdate(appUpdateInfo);
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // The update is downloaded; finish installing it.
                appUpdateManager.completeUpdate();

            }
        });
    }

    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        // The immediate flow reports to immediateUpdateActivityResult, which finishes the activity
        // if the user cancels.
        appUpdateManager.startUpdateFlowForResult(
                // Pass the intent that is returned by 'getAppUpdateInfo()'.
                appUpdateInfo,
                immediateUpdateActivityResult, //IMMEDIATE FLOW
                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
    }

    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        // The flexible flow downloads in the background; the DOWNLOADED branch of checkVersion
        // installs the result on a later check.
        appUpdateManager.startUpdateFlowForResult(
                // Pass the intent that is returned by 'getAppUpdateInfo()'.
                appUpdateInfo,
                flexibleUpdateActivityResult, //FLEXIBLE FLOW
                AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build());
    }

    @Override
    protected void onResume() {
        // When an update started by the app is still in progress, for example after the user left
        // the update screen and came back, the immediate flow is shown again so a blocking update
        // stays blocking.
        super.onResume();
        // Checks that the update is not stalled during 'onResume()'.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.updateAvailability()
                                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                            ) {
                                // If an in-app update is already running, resume the update.
                                startImmediateUpdate(appUpdateInfo);
                            }
                        });
    }
}
