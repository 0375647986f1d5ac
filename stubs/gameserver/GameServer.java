package gameserver;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;


import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server: a plain WebSocket server on 127.0.0.1 (okhttp's mockwebserver
 * WebSocket upgrade) that keeps its state in memory and answers each request from what it is sent.
 *
 * Wire format (what websocket2.WebSocketClient sends and websocket2.GamebaseResponse reads):
 *   request  {productId, apiId, version, appId, parameters:{..},
 *             headers:{X-TCGB-Access-Token, X-TCGB-Transaction-Id}, payload:"<json string>"}
 *   response {header:{transactionId, isSuccessful, resultCode, resultMessage}, ...answer fields}
 *   push     {header:{isSuccessful:true, resultCode:0, serverPush:{type, id, name, data, primary,
 *             delivered, retained, forced, params, extraData}}}
 *
 * EXTENSION POINT: answers are kept by the request's apiId. To add answers, put a public class
 * named *Answers in package gameserver (stubs/gameserver/YourAreaAnswers.java) that implements
 * GameServer.Answers and has a public no-arg constructor; every GameServer finds such classes
 * on start and calls install(this), where you call on(apiId, answer). An answer returns the
 * fields of a successful response, throws GameServer.Failure(resultCode, message) for a failed
 * one (optionally with fields), or returns null to send nothing. Shared in-memory state is in state; push(..) sends a
 * server push to every connected client.
 */
public final class GameServer {

    /** Adds answers to a server; see the class comment. */
    public interface Answers {
        void install(GameServer server);
    }

    /** Answers one request. */
    public interface Answer {
        JSONObject answer(Request request) throws Exception;
    }

    /** Thrown by an answer to send a failed response with this result code. */
    public static final class Failure extends Exception {
        public final int resultCode;
        public final JSONObject fields;

        public Failure(int resultCode, String message) {
            this(resultCode, message, null);
        }

        /** A failed response that still carries these fields. */
        public Failure(int resultCode, String message, JSONObject fields) {
            super(message);
            this.resultCode = resultCode;
            this.fields = fields;
        }
    }

    /** A request as the client sent it. */
    public static final class Request {
        public final String productId, apiId, version, appId, transactionId, accessToken;
        public final JSONObject parameters, headers, payload;

        Request(JSONObject json) throws JSONException {
            productId = json.optString("productId");
            apiId = json.optString("apiId");
            version = json.optString("version");
            appId = json.optString("appId");
            parameters = orEmpty(json.optJSONObject("parameters"));
            headers = orEmpty(json.optJSONObject("headers"));
            String payloadText = json.optString("payload", "");
            payload = payloadText.isEmpty() || "null".equals(payloadText) ? new JSONObject() : new JSONObject(payloadText);
            transactionId = headers.optString("X-TCGB-Transaction-Id", null);
            accessToken = headers.optString("X-TCGB-Access-Token", null);
        }

        private static JSONObject orEmpty(JSONObject o) {
            return o != null ? o : new JSONObject();
        }
    }

    /** In-memory state the answers share. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();

    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final BlockingQueue<Request> received = new LinkedBlockingQueue<>();
    private final Set<WebSocket> clients = new CopyOnWriteArraySet<>();
    private final MockWebServer server = new MockWebServer();

    public GameServer() {
        installAll();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Connection());
            }
        });
    }

    /** Starts listening on 127.0.0.1 and returns the ws:// url to configure. */
    public String start() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() throws Exception {
        for (WebSocket ws : clients) {
            ws.close(1000, "shutdown");
        }
        server.shutdown();
    }

    public void on(String apiId, Answer answer) {
        answers.put(apiId, answer);
    }

    /** Waits up to timeoutMs for the next request with this apiId, dropping others; null if none. */
    public Request next(String apiId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            Request request = received.poll(left, TimeUnit.MILLISECONDS);
            if (request != null && request.apiId.equals(apiId)) {
                return request;
            }
        }
        return null;
    }

    /** Sends a server push to every connected client. */
    public void push(String type, String id, String name, String data, boolean forced) {
        try {
            JSONObject push = new JSONObject().put("type", type).put("id", id).put("name", name)
                    .put("data", data).put("primary", true).put("delivered", true)
                    .put("retained", false).put("forced", forced)
                    .put("params", new JSONObject()).put("extraData", new JSONObject());
            JSONObject header = new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                    .put("serverPush", push);
            String text = new JSONObject().put("header", header).toString();
            for (WebSocket ws : clients) {
                ws.send(text);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int connectionCount() {
        return clients.size();
    }

    private String respond(String text) throws JSONException {
        Request request = new Request(new JSONObject(text));
        received.add(request);
        JSONObject body;
        JSONObject header = new JSONObject().put("transactionId", request.transactionId);
        Answer answer = answers.get(request.apiId);
        try {
            if (answer == null) {
                throw new Failure(-4000404, "No answer for apiId " + request.apiId);
            }
            body = answer.answer(request);
            if (body == null) {
                return null;
            }
            header.put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS");
        } catch (Failure failure) {
            body = failure.fields != null ? failure.fields : new JSONObject();
            header.put("isSuccessful", false).put("resultCode", failure.resultCode).put("resultMessage", failure.getMessage());
        } catch (Exception e) {
            body = new JSONObject();
            header.put("isSuccessful", false).put("resultCode", -5000000).put("resultMessage", String.valueOf(e));
        }
        return body.put("header", header).toString();
    }

    private final class Connection extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            clients.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                String reply = respond(text);
                if (reply != null) {
                    webSocket.send(reply);
                }
            } catch (JSONException e) {
                webSocket.close(1003, "bad request");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            clients.remove(webSocket);
            webSocket.close(code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            clients.remove(webSocket);
        }
    }

    /** Installs every *Answers class of this package (directory or jar on the class path). */
    private void installAll() {
        List<String> names = new ArrayList<>();
        try {
            URL url = GameServer.class.getResource("GameServer.class");
            if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String entryName = entries.nextElement().getName();
                    if (entryName.startsWith("gameserver/") && entryName.indexOf('/', 11) < 0) {
                        names.add(entryName.substring(11));
                    }
                }
            } else {
                String[] files = new File(url.toURI()).getParentFile().list();
                for (String fileName : files != null ? files : new String[0]) {
                    names.add(fileName);
                }
            }
            for (String name : names) {
                if (name.endsWith("Answers.class") && name.indexOf('$') < 0) {
                    Class<?> answersClass = Class.forName("gameserver." + name.substring(0, name.length() - 6));
                    if (Answers.class.isAssignableFrom(answersClass)) {
                        ((Answers) answersClass.getDeclaredConstructor().newInstance()).install(this);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not install the answers", e);
        }
    }
}
