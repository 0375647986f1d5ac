/*
 * Events come back through the Listener given to setListener. connect takes a url and a timeout,
 * and because each listener event carries its socket, one listener can serve several connections.
 */
package com.pridalio.android.gamebase.socket;

/**
 * A socket that WebSocketClient connects, sends text through and hears back from.
 */
public interface SocketConnection {

    void setListener(Listener listener);

    void connect(String url, long timeout);

    boolean isConnected();

    void disconnect();

    String getUrl();

    String getName();

    void send(String message);

    /**
     * Events of a socket; they may arrive on any thread.
     */
    interface Listener {
        void onConnected(SocketConnection socket);

        void onMessage(SocketConnection socket, String message);

        void onDisconnected(SocketConnection socket, int code, String reason);

        void onError(SocketConnection socket, Exception error);
    }
}
