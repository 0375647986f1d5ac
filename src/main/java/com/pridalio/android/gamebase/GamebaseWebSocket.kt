/*
 * Owns one WebSocketClient, reached through a lazily created process-wide instance, and mediates
 * what the rest of the SDK does with the socket. initialize must run first because it builds the
 * client from the server URL list. Until then, connect, request, disconnect and launching updates
 * do nothing, since they go through a null client. request sends on a coroutine with retries, and
 * handleServerMessage turns server push responses into ServerPushData posted on ServerPushBus. The
 * connection listener is stored separately so it outlives client rebuilds.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.socket.ConnectCallback
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.listener.LaunchingInfoListener
import com.pridalio.android.gamebase.websocket.retryWithDelayCallInTimeout
import com.pridalio.android.gamebase.websocket.sendRequest
import com.pridalio.android.gamebase.websocket2.ConnectionListener
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.ResponseCallback
import com.pridalio.android.gamebase.websocket2.WebSocketClient
import com.pridalio.android.gamebase.websocket2.WebSocketRequest

class GamebaseWebSocket : LaunchingInfoListener {
    private var client: WebSocketClient? = null
    private var serverUrlList: List<String>? = null
    private var listener: ConnectionListener? = null
    /**
     * Time limit in milliseconds of each try of a request, passed to the retry helper.
     */
    private var timeoutMillis = 10_000L

    /**
     * An empty list returns an error and keeps any previous client and URLs as they were. A
     * non-empty one disconnects the old client, records the list and builds a fresh client over
     * it.
     */
    fun initialize(context: Context, serverUrlList: List<String>): GamebaseException? {
        if (serverUrlList.isEmpty()) {
            val msg = "serverUrlList is empty. Failed to initialize $TAG."
            Logger.w(TAG, msg)
            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseWebSocket", 1, msg)
        }

        // 기존 클라이언트가 있으면 연결을 종료한 뒤 새로 생성한다.
        client?.disconnect(null)
        this.serverUrlList = serverUrlList

        client = WebSocketClient.Builder(context)
            .setUrls(serverUrlList)
            .build()
        // Reapplies a listener that was set earlier, including one set before the first
        // initialize, to the newly built client.
        listener?.let { client?.setConnectionListener(it) }

        return null
    }

    fun connect(callback: ConnectCallback) {
        Logger.d(TAG, "connect()")
        // If initialize has not succeeded yet, client is null and callback is never invoked.
        client?.connect(callback)
    }

    fun setConnectionListener(listener: ConnectionListener?) {
        // A null listener is ignored rather than clearing the stored one.
        listener ?: return

        this.listener = listener
        client?.setConnectionListener(listener)
    }

    fun request(request: WebSocketRequest, callback: ResponseCallback?) {
        Logger.d(TAG, "request()")

        // socket이 생성되지 않은 경우, exception을 발생하지 않고 에러 로그만 출력한다.
        val webSocket = client?.getSocket()
        // The socket is taken once here, and the same instance is handed to the callback later
        // even if the client reconnects meanwhile. With no socket the callback is not called at
        // all.
        if (webSocket == null) {
            val msg = "The request(${request.apiId}) ignored because 'webSocket' is null!!!"
            Logger.e(TAG, msg)
            return
        }

        CoroutineLauncher.launch("$TAG.request(\"${request.apiId}\")") {
            // The retry helper wraps sendRequest with timeoutMillis per try. Its result holds
            // either a response on the right or an error on the left, and the branches below pass
            // exactly one of them to the callback.
            val res = retryWithDelayCallInTimeout(timeoutMillis, sendRequest)(client, request)
            // An exception thrown by the caller's callback is caught and logged so it does not
            // escape the launched coroutine.
            try {
                if (res.isRight()) {
                    callback?.onResponse(webSocket, res.getOrNull(), null)
                } else if (res.isLeft()) {
                    callback?.onResponse(webSocket, null, res.leftOrNull())
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Logger.w(TAG, "Exception from 'callback' of request(${request.apiId}): ${exception.message}")
            }
        }
    }

    fun handleServerMessage(response: GamebaseResponse) {
        Logger.d(TAG, "Message from server: ${response.responseText}")

        val type = response.pushType
        val id = response.pushId
        val name = response.pushName
        val rawData = response.pushData

        val isPrimary = response.primary
        val isDelivered = response.delivered
        val isRetained = response.retained
        val isForced = response.forced
        val param = response.params
        val extraData = response.extraData

        val builder = ServerPushData.Builder(type, id, name, rawData)
            .setPrimary(isPrimary)
            .setDelivered(isDelivered)
            .setRetained(isRetained)
            .setForced(isForced)
            .setParams(param)
            .setExtraData(extraData)

        // Kickout 메시지를 수신한 경우는 appKickoutMessageReceived 타입으로도 추가로 전달한다.
        if (type.startsWith("appKickout", true)) {
            // A kickout push, matched case-insensitively by prefix (for example "APPKICKOUT_x"),
            // is posted twice: first as a copy typed appKickoutMessageReceived with retained
            // forced off, then in its original form below.
            ServerPushBus.getInstance().post(
                ServerPushData.Builder.withType(builder, "appKickoutMessageReceived")
                    .setRetained(false)
                    .build()
            )
        }

        ServerPushBus.getInstance().post(builder.build())
    }

    fun disconnect() {
        Logger.i(TAG, "[WebSocket] disconnect")
        client?.disconnect(null)
    }

    /**
     * The elvis operator applies to the whole `false.also { ... }` expression, so the error is
     * logged only when the client or its flag is null, and the getter then reports false.
     */
    val isConnected: Boolean
        get() = client?.isConnected ?: false
                .also {
                    Logger.e(TAG, "WebSocket instance is not initialized. Please initialize first.")
                }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        client?.updateCheckLists(launchingInfo)
    }

    companion object {
        private const val TAG: String = "GamebaseWebSocket"

        /**
         * Double-checked creation: the unsynchronized isInitialized test skips locking once the
         * instance exists, and the second test inside synchronized keeps two threads from each
         * creating one.
         */
        @Volatile
        private lateinit var instance: GamebaseWebSocket

        @JvmStatic fun getInstance(): GamebaseWebSocket {
            if (!::instance.isInitialized) {
                synchronized(this) {
                    if (!::instance.isInitialized) {
                        instance = GamebaseWebSocket()
                    }
                }
            }
            return instance
        }
    }
}
