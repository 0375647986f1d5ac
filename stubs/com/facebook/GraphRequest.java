// Stand-in for the Facebook Android SDK (sign-in service): only the members AuthFacebook calls.
// Answers "/me" from the profile the token's user gave at sign-in, limited to the asked fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response;
            // The request is answered on the main thread from the profile stored in the token,
            // with no network call, unlike the SDK's Graph API request; only the current token,
            // compared by identity, counts as valid.
            if (token == null || token != AccessToken.getCurrentAccessToken()) {
                response = new GraphResponse(null, new GraphResponse.Error(new FacebookException("Invalid OAuth access token.")));
            } else {
                JSONObject me = new JSONObject();
                String fields = parameters.getString("fields", "id,name");
                try {
                    for (String field : fields.split(",")) {
                        Object value = token.getProfile().opt(field.trim());
                        if (value != null) {
                            me.put(field.trim(), value);
                        }
                    }
                    me.put("id", token.getUserId());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                response = new GraphResponse(me, null);
            }
            callback.onCompleted(response.getJsonObject(), response);
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
