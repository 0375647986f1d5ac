/*
 * Describes one HTTP call (URL, method, timeouts, headers and body) and can only be created
 * through the nested Builder. Callers chain the builder's setters and then call build(), which
 * checks that a URL and method were set and copies the builder's fields into a new request.
 * Timeouts fall back to 5000 when not set, and headers stay null until the first addHeader call.
 */
package app.http;

import androidx.annotation.NonNull;

import util.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BasicHttpRequest implements HttpRequest {
    private URL url;
    private String method;
    private int readTimeout;
    private int connectTimeout;
    private Map<String, String> headers;
    private String body;

    private BasicHttpRequest(@NonNull Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
        // The header map is shared by reference with the builder, so headers added to the builder
        // after build() also appear in this request.
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Null when addHeader was never called on the builder.
        return headers;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    @NonNull
    public String getMethod() {
        return method;
    }

    @Override
    @NonNull
    public URL getUrl() {
        return url;
    }

    public static class Builder {
        private URL url;
        private String method;
        /**
         * Used for each timeout whose setter is not called before build().
         */
        private int readTimeout = 5000;
        private int connectTimeout = 5000;
        private Map<String, String> headers;
        private String body;

        private Builder() {
        }

        @NonNull
        public Builder addHeader(String key, String value) {
            // The map is created on the first header, and adding the same key again replaces its
            // earlier value.
            if (headers == null)
                headers = new HashMap<>();

            headers.put(key, value);

            return this;
        }

        @NonNull
        public BasicHttpRequest build() {
            // Build fails when no URL was set or when the method is null or empty, for example if
            // setMethod was never called.
            Preconditions.checkNotNull(url, "Url cannot be null.");
            Preconditions.checkNotEmpty(method, "Method cannot be null or empty.");

            return new BasicHttpRequest(this);
        }

        @NonNull
        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        @NonNull
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        @NonNull
        public Builder setMethod(@NonNull String method) {
            this.method = method;
            return this;
        }

        @NonNull
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        @NonNull
        public Builder setUrl(@NonNull String url) throws MalformedURLException {
            // Invalid text throws MalformedURLException before the assignment, so any URL set
            // earlier is kept.
            this.url = new URL(url);
            return this;
        }

        @NonNull
        public Builder setUrl(@NonNull URL url) {
            this.url = url;
            return this;
        }
    }
}
