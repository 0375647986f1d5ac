/*
 * Carries the three consent flags to the push server as a JSON object.
 */
package core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's consent to push, advertising push and night-time advertising push, sent with a token.
 */
public class PushAgreement {
    private final boolean pushEnabled;
    private final boolean adAgreement;
    private final boolean adAgreementNight;

    public PushAgreement(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }

    /**
     * For example, new PushAgreement(true, false, false) gives
     * {"pushEnabled":true,"adAgreement":false,"adAgreementNight":false}. Key names must stay as
     * written, since they form the request body.
     */
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("pushEnabled", pushEnabled)
                .put("adAgreement", adAgreement)
                .put("adAgreementNight", adAgreementNight);
    }
}
