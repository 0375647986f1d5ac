/*
 * Implemented by callers of PushService.requestToken.
 */
package core;

import androidx.annotation.NonNull;

/**
 * Receives the token a {@link PushService} got from its messaging service.
 */
public interface TokenCallback {
    void onTokenReceived(@NonNull PushResult result, String token);
}
