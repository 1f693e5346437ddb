/* Stand-in for LINE Login's result (see LineLoginApi). */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineCredential lineCredential;
    private final LineIdToken lineIdToken;
    private final String errorData;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential,
                    LineIdToken lineIdToken, String errorData) {
        this.responseCode = responseCode;
        this.lineCredential = lineCredential;
        this.lineIdToken = lineIdToken;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    public LineIdToken getLineIdToken() {
        return lineIdToken;
    }

    /**
     * Gives the host's error text as a String in this stub, whereas the LINE SDK returns a
     * LineApiError object.
     */
    public String getErrorData() {
        return errorData;
    }
}
