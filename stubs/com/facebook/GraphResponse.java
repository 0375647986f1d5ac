// Stand-in for the Facebook Android SDK (sign-in service): only the members AuthFacebook calls.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;
    private final Error error;

    GraphResponse(JSONObject jsonObject, Error error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        // Only the error message or JSON; the SDK's string also gives the response code.
        return "GraphResponse(" + (error != null ? error.getException().getMessage() : jsonObject) + ")";
    }

    public static final class Error {
        private final FacebookException exception;

        Error(FacebookException exception) {
            this.exception = exception;
        }

        public FacebookException getException() {
            return exception;
        }
    }
}
