// Stand-in for the Facebook Android SDK (sign-in service): only the members AuthFacebook calls.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_ONLY
}
