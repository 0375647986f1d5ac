// Stand-in for the Facebook Android SDK (sign-in service): only the members AuthFacebook calls.
// A token names the Facebook user it was issued to ("fbtoken." + userId) and remembers the
// profile given at sign-in, which the "/me" graph request answers.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final JSONObject profile;

    public AccessToken(String userId, JSONObject profile) {
        this.userId = userId;
        this.profile = profile;
    }

    public String getToken() {
        // This is built from the user id, while the SDK returns the token string that Facebook
        // issued.
        return "fbtoken." + userId;
    }

    public String getUserId() {
        return userId;
    }

    JSONObject getProfile() {
        return profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** Hands the current token back as refreshed, on the main thread. */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        final AccessToken token = current;
        // The same token comes back without any request to Facebook, whereas the SDK refreshes it
        // through the Graph API.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                callback.OnTokenRefreshFailed(new FacebookException("No current access token"));
            } else {
                callback.OnTokenRefreshed(token);
            }
        });
    }

    @Override
    public String toString() {
        return "AccessToken(userId=" + userId + ")";
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
