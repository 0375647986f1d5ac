package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in answers of the game server for terms ("queryTerms", "updateTerms") and image notices
 * ("getImageNotices"). State keys (in GameServer.state):
 *   terms.seq (Integer, default 1), terms.version (String, default "1.0"),
 *   terms.contents (JSONArray of {termsContentSeq, name, required}, default one required item),
 *   terms.agreed.&lt;userId&gt; (JSONArray of {termsContentSeq, agreed}, written by updateTerms),
 *   imageNotices (JSONObject answered to getImageNotices as it is; default: no image notice).
 */
public final class TermsNoticeAnswers implements GameServer.Answers {

    @Override
    public void install(GameServer server) {
        server.on("queryTerms", request -> queryTerms(server, request));
        server.on("updateTerms", request -> updateTerms(server, request));
        server.on("getImageNotices", request -> {
            Object notices = server.state.get("imageNotices");
            return notices instanceof JSONObject ? new JSONObject(notices.toString()) : new JSONObject().put("hasImageNotice", false);
        });
    }

    private static JSONObject queryTerms(GameServer server, GameServer.Request request) throws Exception {
        if (request.accessToken == null || request.accessToken.isEmpty()) {
            throw new GameServer.Failure(-4010003, "Login required");
        }
        Object agreed = server.state.get("terms.agreed." + request.parameters.optString("userId"));
        JSONArray contents = new JSONArray();
        JSONArray items = contents(server);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            item.put("agreed", agreedTo(agreed instanceof JSONArray ? (JSONArray) agreed : new JSONArray(), item.getInt("termsContentSeq")));
            contents.put(item);
        }
        JSONObject terms = new JSONObject().put("termsSeq", server.state.getOrDefault("terms.seq", 1))
                .put("termsVersion", server.state.getOrDefault("terms.version", "1.0"))
                .put("termsCountryType", "KOREAN").put("contents", contents);
        return new JSONObject().put("terms", terms.toString());
    }

    private static JSONObject updateTerms(GameServer server, GameServer.Request request) throws Exception {
        String userId = request.parameters.optString("userId");
        if (userId.isEmpty()) {
            throw new GameServer.Failure(-4000001, "userId is missing");
        }
        if (request.parameters.optInt("termsSeq", -1) != (Integer) server.state.getOrDefault("terms.seq", 1)) {
            throw new GameServer.Failure(-4000002, "Unknown termsSeq " + request.parameters.opt("termsSeq"));
        }
        server.state.put("terms.agreed." + userId, request.payload.optJSONArray("contents") != null
                ? request.payload.getJSONArray("contents") : new JSONArray());
        return new JSONObject();
    }

    private static JSONArray contents(GameServer server) throws Exception {
        Object contents = server.state.get("terms.contents");
        if (contents instanceof JSONArray) {
            return (JSONArray) contents;
        }
        return new JSONArray().put(new JSONObject().put("termsContentSeq", 1).put("name", "Terms of service").put("required", true));
    }

    private static boolean agreedTo(JSONArray agreed, int termsContentSeq) {
        for (int i = 0; i < agreed.length(); i++) {
            JSONObject item = agreed.optJSONObject(i);
            if (item != null && item.optInt("termsContentSeq") == termsContentSeq) {
                return item.optBoolean("agreed");
            }
        }
        return false;
    }
}
