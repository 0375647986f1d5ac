/*
 * Adapts an OkHttp WebSocket to the SocketConnection contract. connect() builds a new OkHttpClient
 * on each call, using the given connect timeout and fixed read and write timeouts, and opens the
 * socket with an inner listener. That listener keeps the connected flag and forwards open, text
 * message, close and failure events to the one registered SocketConnection.Listener, passing this
 * wrapper as the socket. Binary frames are dropped, and any event that arrives while no listener
 * is set is ignored.
 */
package com.pridalio.android.gamebase.websocket2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.socket.SocketConnection;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * okhttp3의 WebSocket 구현체
 */
class OkHttpWebSocket implements SocketConnection {

    /**
     * Used both as the log tag and as the value getName() returns, so WebSocketClient's log lines
     * show this name for the socket.
     */
    private static final String TAG = "OkHttpWebSocket";

    /**
     * Replaced on every connect() and null before the first one, so send() needs connect() to have
     * run first; disconnect() checks for null, send() does not.
     */
    private WebSocket webSocket;
    private SocketConnection.Listener listener;
    private String url;
    /**
     * Written on OkHttp's callback thread by the listener and read by isConnected() on the
     * caller's thread.
     */
    private boolean connected;

    /**
     * Milliseconds, because the builder below is given TimeUnit.MILLISECONDS; 20000 is 20 seconds
     * for both read and write.
     */
    private long writeTimeout = 20000; // 20 secs
    private long readTimeout = 20000; // 20 secs

    @Override
    public void setListener(SocketConnection.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void connect(String url, long timeout) {
        Logger.d(TAG, "connect()");

        this.url = url;
        // The timeout argument is only the connect timeout, in milliseconds; WebSocketClient
        // passes 5000, which gives 5 seconds for the handshake.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS).build();

        Request request = new Request.Builder().url(url).build();
        // The socket counts as connected only once onOpen() runs. Until then isConnected() reports
        // false even while the handshake is under way; the flag is cleared before the socket is
        // created, because onOpen() may run on OkHttp's thread before newWebSocket() returns.
        connected = false;
        webSocket = client.newWebSocket(request, new OkHttpListener());

        // 소켓 생성 후 client의 executor를 종료한다.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() {
        Logger.d(TAG, "disconnect()");
        // Closes with the normal closure code 1000 and swallows any exception; the connected flag
        // stays set until onClosed or onFailure runs.
        if (webSocket != null) {
            try {
                webSocket.close(1000, "Goodbye!");
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void send(String message) {
        Logger.d(TAG, "send()");
        webSocket.send(message);
    }

    private class OkHttpListener extends WebSocketListener {
        @Override
        public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
            // WebSocket 연결 완료
            Logger.d(TAG, "onOpen(): " + webSocket);
            // Set before the listener is told, so a listener that calls isConnected() from
            // onConnected already sees true.
            connected = true;

            if (listener != null) {
                listener.onConnected(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onMessage(@NonNull WebSocket webSocket, @NonNull String message) {
            Logger.d(TAG, "onMessage()");
            if (listener != null) {
                listener.onMessage(OkHttpWebSocket.this, message);
            }
        }

        @Override
        public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
            // 사용하지 않음
        }

        @Override
        public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
            Logger.d(TAG, "onClosing");
            // Answers the peer's close by closing from this side with code 1000, so that OkHttp
            // can finish the close handshake and then call onClosed.
            disconnect();
        }

        @Override
        public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
            Logger.d(TAG, "onClosed()");
            // Cleared before the listener runs, so the listener sees the socket as closed while it
            // handles onDisconnected.
            connected = false;

            if (listener != null) {
                listener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

        /**
         * Invoked when a web socket has been closed due to an error reading from or writing to the network.
         */
        @Override
        public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
            Logger.d(TAG, "onFailure(" + t.getMessage() + "), response: " + response);
            t.printStackTrace();

            connected = false;
            // WebSocket 수신 오류
            if (listener != null) {
                // Errors that are not Exceptions are wrapped in a new Exception that keeps only
                // the message text, because the listener's onError accepts an Exception.
                listener.onError(OkHttpWebSocket.this, t instanceof Exception ? (Exception) t : new Exception(t.getMessage()));
            }
        }
    }
}
