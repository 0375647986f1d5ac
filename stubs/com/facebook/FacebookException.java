// Stand-in for the Facebook Android SDK (sign-in service): only the members AuthFacebook calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
