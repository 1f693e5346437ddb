/*
 * Stand-in for LINE Login (linesdk), a sign-in service that is neither served nor rebuilt here.
 * The login screen belongs to the host: getLoginIntent starts it with the channel id and the
 * scope codes, and its answer carries EXTRA_ACCESS_TOKEN and EXTRA_ID_TOKEN, or EXTRA_ERROR.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_ERROR = "error";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.code);
        }
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    /** No answer is a cancel; an answer without an access token is an error. */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        }
        String accessToken = data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (accessToken == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, data.getStringExtra(EXTRA_ERROR));
        }
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(accessToken)),
                idToken == null ? null : new LineIdToken(idToken), null);
    }
}
