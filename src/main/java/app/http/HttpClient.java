package app.http;

import androidx.annotation.NonNull;

import util.Preconditions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Map;

public class HttpClient {
    /**
     * Executes the specified HTTP {@code request} and returns a {@link BasicHttpResponse} object.<br>
     * It must be called in the worker thread.
     *
     * @param request HTTP request object. It cannot be null.
     * @return HTTP response object. It will not be null.
     * @throws IOException Thrown when error occurs while sending or receiving data.
     */
    public static HttpResponse execute(@NonNull HttpRequest request) throws IOException {
        return execute(request, BasicHttpResponse.class);
    }

    /**
     * Executes the specified HTTP {@code request} and returns an {@link HttpResponse} object of the specified {@code responseClass}.<br>
     * It must be called in the worker thread.
     *
     * @param request HTTP request object. It cannot be null.
     * @param responseClass Class of the response object to create.
     * @return HTTP response object object of the specified {@code responseClass}. It will not be null.
     * @throws IOException Thrown when error occurs while sending or receiving data.
     */
    @NonNull
    public static <T extends HttpResponse> T execute(@NonNull HttpRequest request, @NonNull Class<T> responseClass) throws IOException {
        // Checked first, so a call from the wrong thread fails before any connection is opened.
        Preconditions.checkWorkerThread(HttpClient.class.getCanonicalName() + "#execute(HttpRequest, Class<T>) method should be called from the worker thread");
        Preconditions.checkNotNull(request, "request cannot be null");

        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        int responseStatusCode;
        String responseMessage;
        BufferedReader reader = null;
        String responseBody = null;
        InputStream is = null;
        InputStreamReader isr = null;

        try {
            // Every setting below must happen before connect(), because HttpURLConnection rejects
            // request properties once it is connected.
            urlConnection = (HttpURLConnection) request.getUrl().openConnection();
            urlConnection.setReadTimeout(request.getReadTimeout());
            urlConnection.setConnectTimeout(request.getConnectTimeout());
            urlConnection.setRequestMethod(request.getMethod());
            urlConnection.setDoInput(true);

            // Only the exact string "POST" enables output, and getOutputStream below needs it to
            // write a body.
            if ("POST".equals(request.getMethod())) {
                urlConnection.setDoOutput(true);
            }

            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            urlConnection.connect();

            String body = request.getBody();
            if (body != null) {
                os = urlConnection.getOutputStream();
                if (os != null) {
                    // The body is sent as UTF-8, but the response below is decoded with the
                    // platform default charset.
                    osw = new OutputStreamWriter(os, "UTF-8");
                    bw = new BufferedWriter(osw);

                    bw.write(body);
                    bw.flush();
                }
            }

            // Reading the status completes the exchange. It is -1 when the reply has no valid HTTP
            // status line.
            responseStatusCode = urlConnection.getResponseCode();
            responseMessage = urlConnection.getResponseMessage();

            // The body is read only for exactly 200. Any other status leaves it null, and for 4xx
            // or 5xx getInputStream would throw.
            if (responseStatusCode == 200) {
                is = urlConnection.getInputStream();

                if (is != null) {
                    isr = new InputStreamReader(is);

                    reader = new BufferedReader(isr);

                    StringBuilder builder = new StringBuilder();

                    String line;

                    // readLine drops line breaks, so a body of "a\nb" becomes "ab".
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    responseBody = builder.toString();
                }
            }

            T response;
            try {
                // Needs an accessible no-argument constructor. Any failure here, including one
                // thrown by a setter, becomes an IllegalStateException.
                response = responseClass.newInstance();
                response.setStatusCode(responseStatusCode);
                response.setMessage(responseMessage);
                response.setBody(responseBody);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }

            return response;
        } finally {
            // Streams close innermost first. Each close failure is only printed, so the remaining
            // closes and the disconnect still run and any exception from the try block still
            // propagates.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
