/* Stand-in for Facebook's login error (see AccessToken). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
