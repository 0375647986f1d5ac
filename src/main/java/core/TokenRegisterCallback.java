/*
 * PushClient.registerToken hands its callback to TokenRegisterTask for this result.
 */
package core;

import androidx.annotation.NonNull;

/**
 * Receives the result of a token registration with the push server.
 */
public interface TokenRegisterCallback {
    void onComplete(@NonNull PushResult result, TokenInfo tokenInfo);
}
