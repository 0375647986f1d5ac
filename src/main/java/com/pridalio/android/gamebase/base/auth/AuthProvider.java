/*
 * Declares what every IdP adapter offers: initialization with the application context, login and
 * logout that take an activity and answer through callbacks, and getters for its token, user id,
 * profile and name. A successful login delivers both the credential and the profile in one call to
 * LoginCallback.onSuccess.
 */
package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration;
import com.pridalio.android.gamebase.idp.IdpLoginCredential;

/**
 * One identity provider (IdP) adapter: it signs the user in to the IdP and hands back the
 * credential that the Gamebase login sends to the server.
 */
public interface AuthProvider {

    void initialize(Context applicationContext, IdpLoginConfiguration configuration);

    void login(Activity activity, IdpLoginConfiguration configuration, LoginCallback callback);

    void logout(Activity activity, LogoutCallback callback);

    void logoutWithListener(Activity activity, LogoutListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * initialize returns nothing, so this getter is the interface's way to read back an
     * initialization error.
     */
    GamebaseException getInitException();

    String getAccessToken();

    String getUserId();

    AuthProviderProfile getAuthProfile();

    boolean isAvailable();

    String getProviderName();

    String getAdapterVersion();

    interface LoginCallback {
        void onSuccess(IdpLoginCredential credential, AuthProviderProfile profile);

        void onCancel(GamebaseException exception);

        void onError(GamebaseException exception);
    }

    interface LogoutCallback {
        void onLogout();
    }

    interface LogoutListener {
        void onComplete();
    }
}
