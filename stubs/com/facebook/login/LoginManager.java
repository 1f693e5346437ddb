/*
 * Stand-in for Facebook Login (facebook-login), a sign-in service that is not rebuilt here. The
 * login screen belongs to the host: logInWithReadPermissions starts it for result with request
 * code 64206, and its answer carries the token under EXTRA_ACCESS_TOKEN and its expiry (epoch
 * milliseconds) under EXTRA_EXPIRES. A cancelled screen is a cancel; an answer without a token is
 * an error, with the message under EXTRA_ERROR.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    private LoginBehavior loginBehavior;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (token != null) {
                AccessToken accessToken = new AccessToken(token, new Date(data.getLongExtra(EXTRA_EXPIRES, Long.MAX_VALUE)));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException(data == null ? "No answer" : data.getStringExtra(EXTRA_ERROR)));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions))
                .putExtra("login_behavior", loginBehavior.name()), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
