// Stand-in for the Facebook Android SDK (sign-in service): only the members AuthFacebook calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
