/*
 * Holds the data for one API call sent through WebSocketClient: the ids fixed at construction,
 * plus headers, parameters and payload maps that are created on the first add, so each getter
 * returns null until something has been added. Every instance gets a random UUID transaction id,
 * which WebSocketClient sends as a header and uses to match the server's reply to the waiting
 * callback.
 */
package com.pridalio.android.gamebase.websocket2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 웹 소켓을 이용한 API 요청 정보
 *
 */
public class WebSocketRequest {

    private final String productId;
    private final String apiId;
    private final String version;
    private final String appId;
    /**
     * Stored and returned by getTimeout(); WebSocketClient does not read it when it sends.
     */
    private int timeout;

    private Map<String, Object> headers;
    private Map<String, Object> parameters;
    private Map<String, Object> payload;
    /**
     * Fixed for the life of the instance, so sending the same object twice reuses the same id and
     * the same pending-map key.
     */
    private String transactionId = UUID.randomUUID().toString();

    /**
     * A request without an access token and without retries.
     */
    public WebSocketRequest(@NonNull String productId, @NonNull String apiId, @NonNull String version, @NonNull String appId) {
        // Delegates with no access token and a timeout of 0.
        this(productId, apiId, version, appId, null, 0);
    }

    /**
     * @param productId Product Id
     * @param apiId     API Id
     * @param version   version
     * @param appId     Application Id
     * @param timeout 타임아웃 시간
     */
    public WebSocketRequest(@NonNull String productId, @NonNull String apiId, @NonNull String version, @NonNull String appId, String accessToken, int timeout) {
        this.productId = productId;
        this.apiId = apiId;
        this.version = version;
        this.appId = appId;
        this.timeout = timeout;

        // Both null and an empty token add no header, since TextUtils.isEmpty is true for either.
        if (!TextUtils.isEmpty(accessToken)) {
            addHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    public String getApiId() {
        return this.apiId;
    }

    /**
     * The headers map is created on first use and is the same map getHeaders() returns;
     * WebSocketClient also adds the transaction id header into it.
     */
    public void addHeader(@NonNull String key, @NonNull Object value) {
        if (headers == null) {
            headers = new HashMap<>();
        }

        headers.put(key, value);
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * 요청 정보에 대한 parameter 데이터 추가
     *
     * @param key   항목명
     * @param value 항목데이터
     */
    public final void addParameter(@NonNull String key, @NonNull Object value) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        parameters.put(key, value);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * WebSocketClient sends this map as a JSON string, not as a nested object like parameters.
     */
    public final void addPayload(@NonNull String key, @NonNull Object value) {
        if (payload == null) {
            payload = new HashMap<>();
        }

        payload.put(key, value);
    }

    /**
     * Returns the internal map itself, or null when no header has been added, so changes made
     * through it show up in this request.
     */
    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
