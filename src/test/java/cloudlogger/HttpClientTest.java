/*
 * Exercises the plain HTTP client against an OkHttp MockWebServer and against a closed port.
 * Requests run through onWorker because the client refuses the main thread, which under
 * Robolectric is the test thread. onWorker also bounds each call to five seconds. The cases show
 * that a body comes back for status 200 only, and that a connection that cannot be made is raised
 * as ConnectionException.
 */
package cloudlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cynovio.android.http.LoggingHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.http.BasicHttpRequest;
import app.http.HttpClient;
import app.http.HttpResponse;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Runs the task on a new single thread and waits at most five seconds. A failure inside the
     * task comes back wrapped in ExecutionException, which the second test relies on, and the
     * executor is shut down either way.
     */
    private static <T> T onWorker(Callable<T> task) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(task).get(5, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }

    @Test
    public void postOnWorkerThreadReturnsStatusAndBodyOnlyFor200() throws Exception {
        MockWebServer server = new MockWebServer();
        // The trailing newline in this body is gone from getBody below, which returns {"ok":true}
        // alone.
        server.enqueue(new MockResponse().setBody("{\"ok\":true}\n"));
        server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        server.start();
        try {
            final BasicHttpRequest request = BasicHttpRequest.newBuilder()
                    .setUrl(server.url("/logs").toString())
                    .setMethod("POST")
                    .addHeader("Content-Type", "application/json")
                    .setBody("[\"é\"]")
                    .build();
            HttpResponse ok = onWorker(() -> HttpClient.execute(request));
            assertEquals(200, ok.getStatusCode());
            assertTrue(ok.isSuccessful());
            assertEquals("{\"ok\":true}", ok.getBody());
            RecordedRequest recorded = server.takeRequest();
            assertEquals("POST", recorded.getMethod());
            // The non-ASCII é arrives intact when the recorded body is read as UTF-8.
            assertEquals("[\"é\"]", recorded.getBody().readUtf8());

            HttpResponse busy = onWorker(() -> HttpClient.execute(request));
            assertEquals(503, busy.getStatusCode());
            // A 503 keeps its status code, but its body "busy" is not returned.
            assertNull(busy.getBody());

            try {
                // Called on the test thread itself, the main thread, so the client throws
                // IllegalStateException.
                HttpClient.execute(request);
                fail("the main thread is refused");
            } catch (IllegalStateException expected) {
            }
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void unreachableServerIsAConnectionFailure() throws Exception {
        int port;
        // The port comes from a socket that was bound and then closed, so nothing is listening
        // when the request is made.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final BasicHttpRequest request = BasicHttpRequest.newBuilder()
                .setUrl("http://127.0.0.1:" + port + "/").setMethod("GET").build();
        try {
            onWorker(() -> HttpClient.execute(request));
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof LoggingHttpClient.ConnectionException);
        }
    }
}
