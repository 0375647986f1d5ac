/*
 * Subclasses supply the push type and a token request; the token comes back through a
 * TokenCallback.
 */
package core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A messaging service (FCM, ADM) that hands out the device's push token.
 */
public abstract class PushService {
    /**
     * The base constructor ignores the context; subclasses receive it from PushClient.
     */
    public PushService(@NonNull Context context) {
    }

    public abstract String getPushType();

    public abstract void requestToken(@NonNull Context context, @NonNull TokenCallback callback);
}
