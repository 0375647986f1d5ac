// Stand-in for the Facebook Android SDK (sign-in service): only the members AuthFacebook calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean debugEnabled;

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        // This is a fixed string, not the version of an SDK build.
        return "18.0.0-stand-in";
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    /** Fails like the SDK when no app id was set. */
    public static void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before initializing the SDK.");
        }
    }
}
