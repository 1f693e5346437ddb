/* Stand-in for Facebook Login's behaviours (see LoginManager). */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
