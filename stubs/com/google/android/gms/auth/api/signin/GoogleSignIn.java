/*
 * Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here.
 * The sign-in screen belongs to the host: getSignInIntent() starts it, and its answer comes back
 * as an activity result whose data carries the server auth code under EXTRA_SERVER_AUTH_CODE.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The sign-in screen's action; its Intent carries the server client id. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    /** Host side: the answer of a signed-in account carries its server auth code here. */
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";

    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    /** A completed Task: the signed-in account, or ApiException (canceled) for no account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String authCode = data == null ? null : data.getStringExtra(EXTRA_SERVER_AUTH_CODE);
        if (authCode == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        if (appContext != null) {
            store(appContext).edit().putString(EXTRA_SERVER_AUTH_CODE, authCode).apply();
        }
        return Tasks.forResult(new GoogleSignInAccount(authCode));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String authCode = store(context).getString(EXTRA_SERVER_AUTH_CODE, null);
        return authCode == null ? null : new GoogleSignInAccount(authCode);
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
