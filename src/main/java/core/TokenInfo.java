package core;

/**
 * A token as registered with the push server.
 */
public class TokenInfo {
    private final String pushType;
    private final String token;
    private final String userId;

    public TokenInfo(String pushType, String token, String userId) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
    }

    public String getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
