package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Stand-in answers of the game server for launching ("getLaunching") and heartbeat ("heartbeat").
 * State keys (set them in GameServer.state):
 *   launching.status (Integer, default 200), launching.message (String), launching.appType
 *   ("REAL" or "SANDBOX"), launching.notice (String message of a launching notice), launching.logPolicy
 *   ("ON", "OFF" or "SDK"),
 *   launching.unregisteredVersions (Set of client versions that must update),
 *   heartbeat.kickedOut / heartbeat.banned (Set of user ids), heartbeat.loggedOut (Set of tokens).
 * A kick-out is sent with GameServer.push("appKickout", ...).
 */
public final class LaunchingAnswers implements GameServer.Answers {

    @Override
    public void install(GameServer server) {
        server.on("getLaunching", request -> launching(server, request));
        server.on("heartbeat", request -> heartbeat(server, request));
    }

    private static JSONObject launching(GameServer server, GameServer.Request request) throws Exception {
        String version = request.parameters.optString("clientVersion");
        String deviceLanguage = request.parameters.optString("deviceLanguage", "en");
        JSONObject language = new JSONObject().put("defaultLanguage", "en").put("deviceLanguage", deviceLanguage);
        if (set(server, "launching.unregisteredVersions").contains(version)) {
            JSONObject update = new JSONObject().put("installUrl", "market://details?id=" + request.appId)
                    .put("message", "Version " + version + " must be updated.");
            throw new GameServer.Failure(-4010101, "Unregistered client version", new JSONObject()
                    .put("updateInfo", update).put("language", language));
        }
        int code = (Integer) server.state.getOrDefault("launching.status", 200);
        JSONObject status = new JSONObject().put("code", code)
                .put("message", server.state.getOrDefault("launching.message", code == 200 ? "In service" : "Status " + code));
        JSONObject app = new JSONObject()
                .put("typeCode", server.state.getOrDefault("launching.appType", "REAL"))
                .put("idP", new JSONObject().put("guest", new JSONObject().put("clientId", request.appId))
                        .put("facebook", new JSONObject().put("clientId", "fb-" + request.appId))
                        .put("appleid", new JSONObject().put("clientId", "apple-" + request.appId)
                                .put("serviceId", "signin." + request.appId).put("loginUrl", "http://127.0.0.1/member/weblogin")))
                .put("language", language)
                .put("customerService", new JSONObject().put("type", "GAMEBASE").put("url", "http://127.0.0.1/cs/" + request.appId))
                .put("terms", new JSONObject().put("url", "http://127.0.0.1/terms/" + request.appId).put("showTermsView", false));
        JSONObject tcgbClient = new JSONObject()
                .put("stability", new JSONObject().put("real", stability(request.appId)).put("alpha", stability(request.appId + "-alpha"))
                        .put("beta", stability(request.appId + "-beta")))
                .put("forceRemoteSettings", new JSONObject().put("log", new JSONObject().put("policy", server.state.getOrDefault("launching.logPolicy", "SDK")).put("reason", "stand-in")))
                .put("encryptionInvalidCharacters", new JSONArray())
                .put("encryptionCheckingKeywords", new JSONArray());
        Object indicatorPolicies = server.state.get("launching.indicatorPolicies");
        if (indicatorPolicies != null) {
            tcgbClient.put("innerCommonIndicator", new JSONObject().put("useFlag", true)
                    .put("optionalPolicies", new JSONArray((Collection<?>) indicatorPolicies)));
        }
        JSONObject launching = new JSONObject().put("status", status).put("app", app).put("tcgbClient", tcgbClient);
        Object notice = server.state.get("launching.notice");
        if (notice != null) {
            launching.put("notice", new JSONObject().put("title", "Notice").put("message", notice));
        }
        JSONObject products = new JSONObject()
                .put("iap", new JSONObject().put("appKey", "iap-" + request.appId))
                .put("push", new JSONObject().put("appKey", "push-" + request.appId));
        return new JSONObject().put("launching", launching).put("tcProduct", products).put("tcIap", new JSONObject());
    }

    private static JSONObject stability(String key) throws Exception {
        return new JSONObject().put("useFlag", true).put("logLevel", "ERROR").put("appKey", "stability-" + key);
    }

    private static JSONObject heartbeat(GameServer server, GameServer.Request request) throws Exception {
        String userId = request.parameters.optString("userId");
        if (set(server, "heartbeat.loggedOut").contains(request.accessToken)) {
            throw new GameServer.Failure(-4010003, "The token is no longer valid");
        }
        if (set(server, "heartbeat.banned").contains(userId)) {
            throw new GameServer.Failure(-4010205, "Banned user");
        }
        if (set(server, "heartbeat.kickedOut").contains(userId)) {
            throw new GameServer.Failure(-4010204, "Kicked out");
        }
        return new JSONObject().put("userId", userId);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> set(GameServer server, String key) {
        Object value = server.state.get(key);
        return value instanceof Set ? (Set<String>) value : Collections.<String>emptySet();
    }
}
