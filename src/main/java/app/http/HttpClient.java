package app.http;

import androidx.annotation.NonNull;

import com.cynovio.android.http.LoggingHttpClient;

import java.io.IOException;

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
        // One client sends for both names: LoggingHttpClient reports each failing phase as its own
        // IOException.
        return LoggingHttpClient.execute(request, responseClass);
    }
}
