/* Stand-in for LINE Login's scopes (see auth.LineLoginApi), each with the code the login screen is given. */
package com.linecorp.linesdk;

public enum Scope {
    PROFILE("profile"),
    OC_EMAIL("email"),
    OPENID_CONNECT("openid");

    public final String code;

    Scope(String code) {
        this.code = code;
    }
}
