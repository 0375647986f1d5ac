/*
 * Holds an immutable session id; a tracker with a null id is not activated, and any non-null id,
 * even an empty one, counts as activated.
 */
package session;

/**
 * The logging session of this process: active with its id once the logger has started it.
 */
public class SessionTracker {
    private final String sessionId;

    public SessionTracker(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isActivated() {
        return sessionId != null;
    }

    public String getSessionId() {
        return sessionId;
    }
}
