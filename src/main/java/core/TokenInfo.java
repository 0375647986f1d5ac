/*
 * Holds the registered token together with its user id, and is passed to
 * TokenRegisterCallback.onComplete.
 */
package core;

/**
 * A token as registered with the push server.
 */
public class TokenInfo {
    private final String token;
    private final String userId;

    public TokenInfo(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
