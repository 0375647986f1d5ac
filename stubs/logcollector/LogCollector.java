package logcollector;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the log collector: a plain HTTP server on 127.0.0.1 that takes a POST of a JSON
 * array of log records, keeps the records of the projects (app keys) it knows, and answers 200;
 * a batch naming an unknown project is refused with 401, a body that is no JSON array with 400.
 */
public class LogCollector {
    private final HttpServer server;
    private final Set<String> appKeys;
    private final List<JSONObject> logs = new ArrayList<>();

    public LogCollector(int port, String... appKeys) throws IOException {
        this.appKeys = new HashSet<>(Arrays.asList(appKeys));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int status = receive(exchange.getRequestMethod(), read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private synchronized int receive(String method, String body) {
        if (!"POST".equals(method)) {
            return 405;
        }
        List<JSONObject> batch = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                JSONObject log = array.getJSONObject(i);
                if (!appKeys.contains(log.optString("projectName"))) {
                    return 401;
                }
                batch.add(log);
            }
        } catch (JSONException e) {
            return 400;
        }
        logs.addAll(batch);
        notifyAll();
        return 200;
    }

    /** http://127.0.0.1:port/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The records kept so far, waiting up to timeoutMs for at least count of them. */
    public synchronized List<JSONObject> logs(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (logs.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(logs);
    }

    public void stop() {
        server.stop(0);
    }
}
