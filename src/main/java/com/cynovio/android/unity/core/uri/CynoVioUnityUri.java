/*
 * Matches request uris against an action's uri pattern segment by segment, splitting both on "/"
 * and treating "{name}" segments as variables. getPathVariables does the matching and returns the
 * variable values, isMatch only tests that result for null, and the variable count is fixed at
 * construction.
 */
package com.cynovio.android.unity.core.uri;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The uri of an action, such as "cynovio://logger/log/{level}": each "{name}" segment is a path
 * variable that matches any one segment of a request uri.
 */
public class CynoVioUnityUri {
    private final String mUri;
    private final String[] mSegments;
    private int mVariablesCount;

    public CynoVioUnityUri(@NonNull String uri) {
        mUri = uri;
        // Limit -1 keeps trailing empty segments, so "a/b/" has three segments and never matches
        // "a/b".
        mSegments = uri.split("/", -1);
        for (String segment : mSegments) {
            if (isVariable(segment)) {
                mVariablesCount++;
            }
        }
    }

    private static boolean isVariable(String segment) {
        // The length check rejects "{}", which is then compared literally.
        return segment.length() > 2 && segment.startsWith("{") && segment.endsWith("}");
    }

    public boolean isMatch(String requestUri) {
        return getPathVariables(requestUri) != null;
    }

    /**
     * The value of each path variable in the request uri; null when the request does not match.
     */
    public Map<String, String> getPathVariables(String requestUri) {
        if (requestUri == null) {
            return null;
        }
        String[] segments = requestUri.split("/", -1);
        if (segments.length != mSegments.length) {
            return null;
        }
        Map<String, String> variables = new HashMap<>();
        for (int i = 0; i < segments.length; i++) {
            if (isVariable(mSegments[i])) {
                if (segments[i].isEmpty()) {
                    return null;
                }
                // Braces are stripped for the key; a name used twice keeps the later segment's
                // value.
                variables.put(mSegments[i].substring(1, mSegments[i].length() - 1), segments[i]);
            } else if (!mSegments[i].equals(segments[i])) {
                return null;
            }
        }
        return variables;
    }

    public int getVariablesCount() {
        return mVariablesCount;
    }

    public String toUriString() {
        return mUri;
    }
}
