/*
 * Stand-in for the push server and the push analytics server: a plain HTTP server on 127.0.0.1
 * (okhttp's mockwebserver). POST /tokens registers a token (answered with the registered record);
 * POST /analytics/{appKey} takes a delivery event. Every request is recorded.
 */
package pushserver;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PushServer {
    private final MockWebServer server = new MockWebServer();

    public PushServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @NonNull
            @Override
            public MockResponse dispatch(@NonNull RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The next recorded request, waiting up to the given time; null if none came. */
    public RecordedRequest takeRequest(long timeoutMillis) throws InterruptedException {
        return server.takeRequest(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private MockResponse answer(@NonNull RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        try {
            JSONObject body = new JSONObject(request.getBody().clone().readUtf8());
            if (path.equals("/tokens")) {
                if (body.optString("appKey").isEmpty() || body.optString("token").isEmpty()) {
                    return answer(false, "appKey and token are required", null);
                }
                return answer(true, "SUCCESS", body);
            }
            if (path.startsWith("/analytics/") && body.has("event")) {
                return answer(true, "SUCCESS", null);
            }
            return new MockResponse().setResponseCode(404);
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
        }
    }

    private static MockResponse answer(boolean success, String message, JSONObject tokenInfo) throws JSONException {
        JSONObject header = new JSONObject().put("isSuccessful", success).put("resultMessage", message);
        return new MockResponse().setBody(new JSONObject().put("header", header).put("tokenInfo", tokenInfo).toString());
    }
}
