package app.http;

import androidx.annotation.NonNull;

import java.net.URL;
import java.util.Map;

/**
 * HTTP request object.
 */
public interface HttpRequest {
    /**
     * Return the connection timeout.
     *
     * @return Int value. Connection timeout.
     */

    int getConnectTimeout();

    /**
     * Returns the HTTP headers.
     *
     * @return HTTP header key-value map.
     */
    Map<String, String> getHeaders();

    /**
     * Returns the read timeout.
     *
     * @return Int value. Read timeout.
     */
    int getReadTimeout();

    /**
     * Returns the body string.
     *
     * @return String. Body string.
     */
    String getBody();

    /**
     * Returns the request method.
     *
     * @return String. The request method.
     */
    @NonNull
    String getMethod();

    /**
     * Returns the request url.
     *
     * @return URL object. Request url.
     */
    @NonNull
    URL getUrl();
}
