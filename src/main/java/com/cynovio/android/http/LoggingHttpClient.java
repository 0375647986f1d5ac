/*
 * Performs one blocking HTTP exchange over HttpURLConnection and fills a caller-chosen
 * HttpResponse subtype. execute() checks that it runs on a worker thread and that the request is
 * non-null. It then opens and connects, writes the body if there is one, and reads the status,
 * message and, for 200 only, the body. The connection is disconnected in finally. Each stage wraps
 * its IO failures in its own exception type, so callers can tell whether connecting, sending or
 * reading failed.
 */
package com.cynovio.android.http;

import androidx.annotation.NonNull;

import util.Preconditions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.http.HttpClient;
import app.http.HttpRequest;
import app.http.HttpResponse;

public class LoggingHttpClient {
    /**
     * Thrown when opening or connecting fails, before any body is written.
     */
    public static class ConnectionException extends IOException {
        private static final long serialVersionUID = 7289528758219985652L;

        public ConnectionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * Thrown when writing the request body fails.
     */
    public static class TransmissionException extends IOException {
        private static final long serialVersionUID = 5332300265208390959L;

        public TransmissionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * Thrown when reading the status, message or body fails.
     */
    public static class ResponseException extends IOException {
        private static final long serialVersionUID = 2412252602649771719L;

        public ResponseException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * responseClass must allow newInstance, which needs an accessible no-arg constructor. The
     * connection is disconnected whether this returns or throws.
     */
    @NonNull
    public static <T extends HttpResponse> T execute(@NonNull HttpRequest request,
                                                      @NonNull Class<T> responseClass)
            throws ConnectionException, TransmissionException, ResponseException {
        Preconditions.checkWorkerThread(HttpClient.class.getCanonicalName()
                + "#execute(HttpRequest, Class<T>) method should be called from the worker thread");
        Preconditions.checkNotNull(request, "request cannot be null");

        // Stays null until openConnection succeeds, so finally only disconnects a connection that
        // exists.
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(request);
            sendRequestBody(urlConnection, request);
            return newResponse(urlConnection, responseClass);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @NonNull
    private static HttpURLConnection createConnection(@NonNull URL url,
                                                      int connectTimeout,
                                                      int readTimeout,
                                                      @NonNull String method,
                                                      Map<String, String> headers) throws IOException {
        // openConnection does not contact the server. The explicit connect() below does.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(connectTimeout);
        connection.setRequestMethod(method);
        connection.setDoInput(true);

        // Output is enabled only for POST. All settings and headers must be applied before
        // connect(), since they cannot change once connected.
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
        }

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Connecting explicitly makes network failures surface here, wrapped as
        // ConnectionException, rather than later from getOutputStream or getResponseCode.
        connection.connect();

        return connection;
    }

    @NonNull
    private static HttpURLConnection openConnection(@NonNull HttpRequest request)
            throws ConnectionException {
        try {
            return createConnection(request.getUrl(), request.getConnectTimeout(),
                    request.getReadTimeout(), request.getMethod(), request.getHeaders());
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    @NonNull
    private static <T extends HttpResponse> T newResponse(
            @NonNull HttpURLConnection urlConnection,
            @NonNull Class<T> responseClass)
            throws ResponseException {
        T response;
        try {
            // A reflection failure becomes an unchecked IllegalStateException, not a
            // ResponseException.
            response = responseClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        try {
            readResponse(urlConnection, response);
        } catch (IOException e) {
            throw new ResponseException(e);
        }

        return response;
    }

    /**
     * Close errors are printed and swallowed, so cleanup in a finally block never replaces an
     * exception already being thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void writeBody(@NonNull HttpURLConnection urlConnection,
                                  @NonNull String body) throws IOException {
        // Get output stream
        OutputStream outputStream = null;
        Writer writer = null;
        BufferedWriter bufferedWriter = null;
        try {
            outputStream = urlConnection.getOutputStream();
            if (outputStream != null) {
                // The body is always encoded as UTF-8, whatever the headers say.
                writer = new OutputStreamWriter(outputStream, "UTF-8");
                bufferedWriter = new BufferedWriter(writer);
                bufferedWriter.write(body);
                bufferedWriter.flush();
            }
        } finally {
            // Wrappers are closed from the outside in, and each close is attempted even if an
            // earlier one failed.
            closeQuietly(bufferedWriter);
            closeQuietly(writer);
            closeQuietly(outputStream);
        }
    }

    private static void sendRequestBody(@NonNull HttpURLConnection urlConnection,
                                        @NonNull HttpRequest request)
            throws TransmissionException {
        String body = request.getBody();
        // A null body means the output stream is never requested.
        if (body != null) {
            try {
                writeBody(urlConnection, body);
            } catch (IOException e) {
                throw new TransmissionException(e);
            }
        }
    }

    private static <T extends HttpResponse> void readResponse(
            @NonNull HttpURLConnection urlConnection,
            @NonNull T response)
            throws IOException {
        InputStream inputStream = null;
        Reader reader = null;
        BufferedReader bufferedReader = null;

        // getResponseCode reads the status line. Its IOException reaches newResponse and becomes a
        // ResponseException.
        int statusCode = urlConnection.getResponseCode();
        String message = urlConnection.getResponseMessage();
        String body = null;

        // Only exactly 200 reads a body. Any other code, including 201 or 204, leaves the body
        // null while status and message are still set.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            try {
                // Get input stream
                inputStream = urlConnection.getInputStream();
                if (inputStream != null) {
                    reader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(reader);

                    StringBuilder builder = new StringBuilder();
                    String readLine;
                    // readLine strips line terminators, so a body of "a\nb" is stored as "ab".
                    while ((readLine = bufferedReader.readLine()) != null) {
                        builder.append(readLine);
                    }

                    body = builder.toString();
                }
            } finally {
                closeQuietly(bufferedReader);
                closeQuietly(reader);
                closeQuietly(inputStream);
            }
        }

        // These run only after reading succeeded. On a read failure the exception escapes first
        // and the response is discarded.
        response.setStatusCode(statusCode);
        response.setMessage(message);
        response.setBody(body);
    }
}
