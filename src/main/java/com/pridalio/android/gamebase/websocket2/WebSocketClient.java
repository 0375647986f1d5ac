/*
 * Carries request and response traffic over one SocketConnection, falling back through a list of
 * URLs. send() registers the callback under the request's transaction id, cleans the parameter and
 * payload maps, builds JSON and queues sendRaw on a single-thread executor. sendRaw first runs
 * connect(), and the message is written only when the connect callback reports no error. Connect
 * attempts are serialized by a one-permit semaphore: doConnect takes it and gives it back at once
 * on early exits, or later when EventHandler completes the stored connectCallback on a connect or
 * error event. EventHandler moves to the next URL on unknown-host errors, routes replies to
 * callbacks by transaction id, hands server pushes on, and fails every pending request on errors
 * and disconnects.
 */
package com.pridalio.android.gamebase.websocket2;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.crypto.EncryptHelperKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.localization.ResourceReader;
import com.pridalio.android.gamebase.socket.ConnectCallback;
import com.pridalio.android.gamebase.socket.SocketConnection;
import com.pridalio.android.gamebase.support.TestPackageGuard;
import com.pridalio.android.gamebase.support.TextUtil;
import com.pridalio.android.gamebase.util.EncryptUtilKt;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {

    private static final String TAG = "WebSocketClient";
    /**
     * Domain string given to every GamebaseException this class creates.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketClient";

    /**
     * Tried in list order from urlIndex; the list size bounds how many fallback attempts an
     * unknown-host error can make.
     */
    private final List<String> urls;
    private final SocketConnection socket;
    /**
     * Callback of the connect now in progress. It is set only while doConnect holds the semaphore
     * permit and is cleared together with the permit release, so a non-null value means a connect
     * is still waiting for its result.
     */
    private ConnectCallback connectCallback;
    private ConnectionListener connectionListener;
    private final SocketConnection.Listener eventHandler = new EventHandler();
    /**
     * A single thread runs connect and sendRaw tasks in submission order, so a doConnect blocked
     * on the semaphore also holds up every task queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Maps a transaction id to the callback that waits for its reply. Whichever path removes the
     * entry first (reply, connect error, disconnect, JSON failure) is the one that calls the
     * callback, so each callback is called at most once.
     */
    private final Map<String, ResponseCallback> pendingRequests = new ConcurrentHashMap<>();
    /**
     * One permit, so only one connect attempt is in flight; the permit is released in doConnect's
     * early exits, in onConnected, or in completeConnectWithError.
     */
    private final Semaphore connectSemaphore = new Semaphore(1);

    /**
     * Guards calls on the socket and reads and writes of connectCallback.
     */
    private final Object lock = new Object();

    /**
     * Reset to 0 by connect() and raised by onError for each unknown-host failure.
     */
    private int urlIndex = 0;
    private final Context context;
    /**
     * Set when a fallback URL is tried, so that the connection that follows is also reported to
     * connectionListener.
     */
    private boolean reconnecting = false;

    // 요청 파라미터 검사 관련 필드
    private final List<String> invalidCharacters = new CopyOnWriteArrayList<>();
    /**
     * Key substrings that mark a parameter for the character check in checkParameters.
     */
    private final List<String> checkingKeywords = new CopyOnWriteArrayList<>();
    /**
     * Set to true when the resource load ends, whether or not it succeeded.
     */
    private boolean checkListLoaded = false;

    /**
     * The listener is registered first so that no socket event is missed. The check lists load on
     * another thread, so checkParameters may run with empty lists for a while; in that case no
     * value is nulled.
     */
    private WebSocketClient(@NonNull Context context, @NonNull List<String> urls, @NonNull SocketConnection socket) {
        this.context = context;
        this.urls = urls;
        this.socket = socket;
        this.socket.setListener(eventHandler);

        // 요청 파라미터 검사용 리소스 비동기 로드
        loadCheckListAsync(context);
    }

    /**
     * Request parameter 검사용 리소스 비동기 로드
     *
     * @param context Context
     */
    private void loadCheckListAsync(@NonNull final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadParameterCheckList(context);
            }
        }).start();
    }

    /**
     * Acts only while a connect is pending: it converts the error (timeout to 101, anything else
     * to 110), calls the callback, clears it and releases the permit, so a later error for the
     * same attempt does nothing.
     */
    private void completeConnectWithError(SocketConnection socket, Exception e) {
        // 연결 완료 처리
        synchronized (lock) {
            if (connectCallback != null) {
                connectCallback.onComplete(socket, createException(DOMAIN, e));
                connectCallback = null;
                connectSemaphore.release();
            }
        }
    }

    /**
     * Every send goes through connect(); when the socket is already open, doConnect completes at
     * once with no error and the message is written right away.
     */
    private void sendRaw(String message, final ResponseCallback callback) {
        connect(new ConnectCallback() {
            @Override
            public void onComplete(@NonNull SocketConnection socket, GamebaseException e) {
                sendIfConnected(message, callback, socket, e);
            }
        });
    }

    /**
     * On a connect error the message is not kept for later; the error goes straight to this
     * request's callback, whose pending entry is removed first so that failAllPendingRequests
     * does not call it a second time.
     */
    private void sendIfConnected(String message, final ResponseCallback callback, SocketConnection socket, GamebaseException e) {
        if (e == null) {
            synchronized (lock) {
                // The pending entry is kept after writing; it is removed when the reply arrives or
                // when the connection fails.
                this.socket.send(message);
            }
        } else {
            boolean pending;
            synchronized (pendingRequests) {
                // Removes one entry whose value equals this callback. If a reply or
                // failAllPendingRequests removed it first, pending is false and the callback is
                // not called again.
                pending = pendingRequests.values().remove(callback);
            }
            if (callback != null && pending) {
                callback.onResponse(socket, null, e);
            }
        }
    }

    /**
     * True once the index has run past the list, e.g. with 3 URLs the third unknown-host failure
     * raises the index to 3, which equals the size.
     */
    private boolean isLastUrlIndex(int urlIndex) {
        return urlIndex >= urls.size();
    }

    /**
     * A SocketTimeoutException maps to code 101 and any other exception, null included, to 110;
     * either way the current time in milliseconds is added as a string extra.
     */
    private GamebaseException createException(String domain, Exception e) {
        final GamebaseException gamebaseException;
        if (e instanceof SocketTimeoutException) {
            gamebaseException = GamebaseError.newError(domain, 101,
                    e);
        } else {
            gamebaseException = GamebaseError.newError(domain, 110,
                    e);
        }

        // add tracking time
        gamebaseException.putExtra("trackingTime",
                String.valueOf(System.currentTimeMillis()));

        return gamebaseException;
    }

    private void awaitDisconnect(@NonNull GamebaseCallback callback) {
        // Checks up to 20 times at 100 ms intervals, about 2 seconds in all, and stops as soon as
        // the socket reports it is no longer connected.
        for (int i = 2000; i > 0; i -= 100) {
            if (isConnected()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            } else {
                break;
            }
        }

        // If the socket still claims to be connected after the wait, a disconnect event is raised
        // by hand so that pending requests fail, and the caller gets error 999.
        if (isConnected()) {
            // 강제로 disconnect event 발생 시킴.
            eventHandler.onDisconnected(socket, 999, "Can't close invalid websocket!");
            callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 999, "Can't close invalid websocket!"));
        } else {
            callback.onCallback(null);
        }
    }

    /**
     * 서버와 연결을 해제한다. disconnect 후 콜백을 사용하기 위해서는 callback 객체를 전달하면 된다.
     *
     * @param callback Disconnection 체크를 위한 callback 객체.
     */
    public void disconnect(@Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "disconnect()");
        // Only asks the socket to close; the connected state changes later, when the socket
        // reports the close.
        if (this.socket != null) {
            synchronized (lock) {
                this.socket.disconnect();
            }
        }

        if (callback == null) {
            return;
        }

        // The wait for the close runs on its own thread, so the caller is not blocked for up to 2
        // seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                awaitDisconnect(callback);
            }
        }).start();
    }

    /**
     * 서버와 연결한다.
     *
     * @param callback Connection 관련 callback 객체
     */
    public void connect(@NonNull final ConnectCallback callback) {
        Logger.d(TAG, "connect()");

        // 연결 시도 초기화
        urlIndex = 0;
        reconnecting = false;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                doConnect(callback);
            }
        });
    }

    public void setConnectionListener(@NonNull ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Package-private network check that doConnect uses before it opens a socket.
     */
    boolean isNetworkAvailable(Context context) {
        return NetworkManager.isConnected(context);
    }

    /**
     * 요청 파라미터를 담은 맵의 값을 검사한다. String 타입 값을 검사하며, Map 타입 값은 재귀적으로 검사한다.<br>
     * 검사 키워드와 일치하는 키의 String 값에 적용할 수 없는 문자가 포함되어 있는 경우 해당 값은 null로 바뀐다.
     *
     * @param caller     요청한 API Id
     * @param parameters 요청 파라미터를 담은 맵
     * @return 유효하지 않은 값을 null로 바꾼 새 맵
     */
    @SuppressWarnings("unchecked")
    @NonNull
    Map<String, Object> checkParameters(@NonNull String caller, @Nullable Map<String, Object> parameters) {
        // Builds a new map and leaves the input unchanged; null or empty input gives an empty map.
        // Example: with keyword "name" and character "%", the key "userName" with value "a%b" is
        // stored as null and one report is sent, while a non-String value other than a Map is
        // copied as it is.
        Map<String, Object> result = new HashMap<>();
        if (parameters == null || parameters.isEmpty()) {
            return result;
        }

        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);

            if (value instanceof String) {
                boolean invalid = false;
                for (String keyword : checkingKeywords) {
                    for (String character : invalidCharacters) {
                        // The keyword is quoted, so it matches as literal text anywhere in the key
                        // and ignores case; the pattern is compiled again for every pair tested.
                        if (((String) value).contains(character) && Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(key).find()) {
                            invalid = true;
                            String reason = "The parameter '" + key + "' has a invalid character '" + character + "' : " + value;

                            Logger.e(TAG, "Exception when checking request parameters : " + reason);

                            // The internal report goes through
                            // TestPackageGuard.runUnlessTestPackage with this context instead of
                            // being sent directly.
                            TestPackageGuard.runUnlessTestPackage(context, new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    reportRequestError(caller, reason);

                                    return Unit.INSTANCE;
                                }
                            });
                        }

                        // One match is enough for a key: both loops stop, so each invalid key is
                        // logged and reported once even if it has several bad characters.
                        if (invalid) {
                            break;
                        }
                    }

                    if (invalid) {
                        value = null;
                        break;
                    }
                }
            } else if (value instanceof Map) {
                try {
                    // A nested map is replaced by its own cleaned copy; if the recursion throws,
                    // the original nested map is kept unchanged.
                    value = checkParameters(caller, (Map<String, Object>) value);
                } catch (Exception ignored) {
                }
            }

            result.put(key, value);
        }

        return result;
    }

    // 요청 파라미터 오류를 내부 리포트로 전송하는 함수
    private static Unit reportRequestError(String caller, String reason) {
        // The report uses the API id as the feature label and error code 33, with the same reason
        // text that was logged.
        String feature = "WebSocket.request(" + caller + ")";
        GamebaseInternalReportKt.sendInternalReport(
                feature,
                reason,
                new GamebaseException(DOMAIN, 33, reason)
        );
        return Unit.INSTANCE;
    }

    /**
     * 현재 Socket이 연결되어 있는지 여부를 반환한다.
     *
     * @return 연결되어 있는 경우 True, 그렇지 않은 경우 False
     */
    public boolean isConnected() {
        // Reports false when no socket exists; otherwise it asks the socket under the lock.
        if (socket == null) {
            return false;
        }

        synchronized (lock) {
            return this.socket.isConnected();
        }
    }

    /**
     * 이름을 반환한다. 해당 클래스에서는 소켓의 이름을 반환한다.
     *
     * @return 소켓의 이름을 반환
     */
    public String getName() {
        return this.socket.getName();
    }

    /**
     * 요청 파라미터 검사 목록 데이터가 로드되었는지 여부를 반환한다.
     *
     * @return 요청 파라미터 검사 목록 데이터가 로드되었는지 여부 반환
     */
    public boolean isCheckListLoaded() {
        // Lets callers see whether the bundled check lists have finished loading, or have failed
        // to load.
        return checkListLoaded;
    }

    /**
     * 서버로 요청을 전송한다. 서버가 연결되어 있지 않을 경우 연결 시도 후 전송이 이루어진다.
     *
     * @param request  요청 정보 객체
     * @param callback 요청에 대한 응답 콜백
     */
    public void send(@NonNull WebSocketRequest request, final ResponseCallback callback) {
        Logger.d(TAG, "send()");

        // 콜백을 맵에 저장
        final String transactionId = request.getTransactionId();

        // Registered before the connect-and-send, so that a disconnect before the reply also
        // reaches this callback through failAllPendingRequests; a connect error reaches it once,
        // through sendIfConnected.
        synchronized (pendingRequests) {
            pendingRequests.put(transactionId, callback);
        }

        // The API id is used for the JSON body and as the caller name in parameter reports.
        String apiId = request.getApiId();

        Map<String, Object> headers = request.getHeaders();
        // Parameters and payload are sent as cleaned copies, but headers is the request's own map,
        // so the transaction id header is also stored in the request.
        Map<String, Object> parameters = checkParameters(apiId, request.getParameters());
        Map<String, Object> payload = checkParameters(apiId, request.getPayload());

        if (headers == null) {
            headers = new HashMap<>();
        }

        // Header에 Transaction ID 추가
        headers.put("X-TCGB-Transaction-Id", request.getTransactionId());

        // Of the fields below, parameters and headers go in as JSON objects, while payload goes in
        // as a JSON string.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("productId", request.getProductId());
            json.putOpt("apiId", apiId);
            json.putOpt("version", request.getVersion());
            json.putOpt("appId", request.getAppId());
            json.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            json.putOpt("headers", JsonUtil.toJSONObject(headers));
            json.putOpt("payload", JsonUtil.toJSONString(payload));

            // Returns at once; the reply reaches the callback later through EventHandler, matched
            // by transaction id.
            sendAsync(json.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();

            // error callback
            synchronized (pendingRequests) {
                // The message was never queued, so the entry is removed here and the callback gets
                // error code 4 on this thread.
                pendingRequests.remove(transactionId);
            }

            if (callback != null) {
                callback.onResponse(socket, null, GamebaseError.newError(DOMAIN, 4, e));
            }
        }
    }

    /**
     * 전달받은 LaunchingInfo의 참조 데이터를 업데이트한다.
     *
     * @param launchingInfo LaunchingInfo 객체
     */
    public void updateCheckLists(@NonNull LaunchingInfo launchingInfo) {
        // Each list is replaced only when launching data provides one; a null list from launching
        // keeps the current contents.
        List<String> launchingCharacters = launchingInfo.getEncryptionInvalidCharacters();
        if (launchingCharacters != null) {
            Logger.v(TAG, "Encryption invalid character list from launching : " + TextUtil.joinToString(launchingCharacters));

            synchronized (invalidCharacters){
                invalidCharacters.clear();
                invalidCharacters.addAll(launchingCharacters);
            }
        } else {
            Logger.v(TAG, "Encryption invalid character list from launching : null");
        }

        List<String> launchingKeywords = launchingInfo.getEncryptionCheckingKeywords();
        if (launchingKeywords != null) {
            Logger.v(TAG, "Encryption checking keyword list from launching : " + TextUtil.joinToString(launchingKeywords));

            synchronized (checkingKeywords){
                checkingKeywords.clear();
                checkingKeywords.addAll(launchingKeywords);
            }
        } else {
            Logger.v(TAG, "Encryption checking keyword list from launching : null");
        }
    }

    /**
     * Decrypts a bundled resource file with decryptAesPayload, parses it as LaunchingInfo and
     * appends both of its lists to the current ones. If updateCheckLists ran first, the resource
     * entries are added to the launching entries rather than replacing them. A null list makes
     * addAll throw inside the try, so the remaining steps are skipped and only a warning is
     * logged.
     */
    private void loadParameterCheckList(Context context) {
        try {
            LaunchingInfo launchingInfo = ValueObject.fromJson(
                    EncryptUtilKt.decryptAesPayload(
                            ResourceReader.getReader(GamebaseStringSourceType.FILE)
                                    .loadString(context, "defaultrequestparameterschecklist.txt", true),
                            new String(EncryptHelperKt.decode("6b33363524255e325a65"), "UTF-8")
                    ),
                    LaunchingInfo.class
            );

            // 리소스 파일에서 로드한 Invalid character list
            List<String> resourceCharacters = launchingInfo.getEncryptionInvalidCharacters();
            Logger.printLogBeforeInitialize(
                    Log.VERBOSE,
                    TAG,
                    "Encryption invalid character list from resource : "
                            + TextUtil.joinToString(resourceCharacters)
            );
            synchronized (invalidCharacters) {
                invalidCharacters.addAll(resourceCharacters);
            }

            // 리소스 파일에서 로드한 Checking keyword list
            List<String> resourceKeywords = launchingInfo.getEncryptionCheckingKeywords();
            Logger.printLogBeforeInitialize(
                    Log.VERBOSE,
                    TAG,
                    "Encryption checking keyword list from resource : "
                            + TextUtil.joinToString(resourceKeywords)
            );
            synchronized (checkingKeywords) {
                checkingKeywords.addAll(resourceKeywords);
            }
        } catch (Exception e) {
            String reason = "initializeParameterCheckList failed : " + e.getMessage();

            Logger.printLogBeforeInitialize(Log.WARN, TAG, reason);
        }

        // Set even after a failure, so the flag means that loading was attempted, not that the
        // lists are filled.
        checkListLoaded = true;
    }

    /**
     * Runs on the executor thread. Each early exit completes the callback and releases the permit
     * itself; the normal path keeps the permit until EventHandler completes connectCallback.
     */
    private void doConnect(@NonNull final ConnectCallback callback) {
        // API들이 여러 스레드에서 동시 호출 경우 앞에 호출이 끝나기 전까지 대기
        try {
            connectSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 이미 소켓이 열려 있으면 연결 시도 할 필요 없음
        if (this.isConnected()) {
            Logger.d(TAG, "[" + socket.getName() + "] The socket is already connected.");
            if (callback != null) {
                callback.onComplete(socket, null);
            }
            connectSemaphore.release();

            return;
        }

        // 네트워크 연결 상태 체크. 네트워크 연결 안된 경우 에러 메시지 전달
        if (!isNetworkAvailable(context)) {
            Logger.d(TAG, "[" + socket.getName() + "] The network is not connected.");
            if (callback != null) {
                // Code 110 is the same code createException uses for non-timeout connect failures.
                callback.onComplete(socket, GamebaseError.newError(DOMAIN, 110));
            }
            connectSemaphore.release();

            return;
        }

        // url index가 범위에서 벗어난 경우, 에러 메시지 전달
        if (isInvalidUrlIndex(urlIndex)) {
            String message = "[" + socket.getName() + "] The url index is invalid. (" + urlIndex + ")";
            Logger.w(TAG, message);
            if (callback != null) {
                // Code 9999 is returned when urlIndex is outside the list; with an empty URL list
                // this is the result of every connect.
                callback.onComplete(socket, GamebaseError.newErrorWithAppendMessage(DOMAIN, 9999, message));
            }
            connectSemaphore.release();

            return;
        }

        Logger.d(TAG, "connect(" + urlIndex + ")");
        synchronized (lock) {
            this.connectCallback = callback;

            // 소켓 연결 시작
            this.socket.connect(urls.get(urlIndex), 5000);
        }
    }

    /**
     * Covers both ends of the range, unlike isLastUrlIndex, which checks only the upper end.
     */
    private boolean isInvalidUrlIndex(int urlIndex) {
        return urlIndex < 0 || urlIndex >= urls.size();
    }

    /**
     * 우선 소켓 연결을 시도한 후 비동기적으로 소켓을 통해 요청을 전송한다.
     * 소켓 연결에 성공했을 경우만 요청을 보내며 연결 실패 시에는 요청을 전달하지 않는다.
     *
     * @param message  소켓을 통해 전송할 메시지
     * @param callback 연결 실패 시 호출할 콜백 객체
     */
    public void sendAsync(final String message, final ResponseCallback callback) {
        Logger.d(TAG, "send()");

        // Queued behind any earlier connect or send task, so messages go out in the order
        // sendAsync was called.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendRaw(message, callback);
            }
        });
    }

    /**
     * Fails every waiting request with an error built from the given exception. Each key is
     * removed under the map lock before its callback runs, so a reply handled at the same moment
     * cannot call the same callback twice.
     */
    private void failAllPendingRequests(Exception error) {
        int size;
        Set<String> keys;
        synchronized (pendingRequests) {
            size = pendingRequests.size();
            // This is a live view of the map, not a copy; the loop below checks each key again
            // before it removes it.
            keys = pendingRequests.keySet();
        }

        Logger.d(TAG, "notifyDisconnectedAllRequests: " + size);
        for (String key : keys) {
            ResponseCallback callback = null;
            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(key)) {
                    callback = pendingRequests.remove(key);
                }
            }

            if (callback != null) {
                callback.onResponse(socket, null, createException(DOMAIN, error));
            }
        }
    }

    boolean isUnknownHostError(Exception error) {
        return error instanceof UnknownHostException;
    }

    public SocketConnection getSocket() {
        return socket;
    }

    /**
     * Receives the socket's events on the socket's own threads and keeps the connect state and the
     * pending-request map in step with them.
     */
    private class EventHandler implements SocketConnection.Listener {
        @Override
        public void onConnected(SocketConnection socket) {
            Logger.d(TAG, "[" + socket.getName() + "] onConnected");

            // connectionListener hears about a connection only when it was reached through a
            // fallback URL, not on the first attempt.
            if (reconnecting) {
                if (connectionListener != null) {
                    connectionListener.onConnected(socket);
                }
                reconnecting = false;
            }

            // Completes the pending connect and releases the permit; when no connect is pending,
            // for example after a connection opened with no caller waiting, only the reconnect
            // notice above runs.
            synchronized (lock) {
                if (connectCallback != null) {
                    connectCallback.onComplete(socket, null);
                    connectCallback = null;
                    connectSemaphore.release();
                }
            }
        }

        @Override
        public void onError(SocketConnection socket, Exception error) {
            if (error != null) {
                Logger.e(TAG, "WebSocket Error is occurred.(message: " + error.getMessage() + ")");
            }
            // UnknownHost 오류 발생 시 다음 url로 재연결 시도
            if (isUnknownHostError(error)) {
                // check index
                urlIndex++;
                reconnecting = true;

                if (isLastUrlIndex(urlIndex)) {
                    if (connectionListener != null) {
                        // The listener gets the index that has run past the list, 2 in the two-URL
                        // example.
                        connectionListener.onError(createException(DOMAIN, error), urlIndex);
                    }

                    completeConnectWithError(socket, error);
                    failAllPendingRequests(error);
                } else if (isInvalidUrlIndex(urlIndex)) {
                    Logger.d(TAG, "[" + WebSocketClient.this.socket.getName() + "] The url index is invalid. (" + urlIndex + ")");
                    completeConnectWithError(socket, error);
                    failAllPendingRequests(error);
                } else {
                    Logger.d(TAG, "Connection retry (" + urlIndex + ")");
                    synchronized (lock) {
                        // Retries straight on the socket under the lock, without going back
                        // through doConnect, so the network check and the semaphore are not
                        // repeated.
                        WebSocketClient.this.socket.connect(urls.get(urlIndex), 5000);
                    }
                }
            } else {
                // Any other error ends the attempt at once without trying further URLs and fails
                // every waiting request.
                completeConnectWithError(socket, error);
                failAllPendingRequests(error);
            }
        }

        @Override
        public void onDisconnected(SocketConnection socket, int code, String reason) {
            Logger.d(TAG, "[" + socket.getName() + "] onDisconnected(" + code + ") reason: " + reason);
            // A disconnect fails every request still waiting; code and reason go into the message
            // of a plain Exception, so createException maps it to 110.
            failAllPendingRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onMessage(SocketConnection socket, String message) {
            Logger.d(TAG, "[" + socket.getName() + "] onMessage(" + message + ")");

            try {
                // A message that fails to parse is only logged, so the request it answers stays
                // pending until a later error or disconnect.
                GamebaseResponse response = new GamebaseResponse(message);

                if (response.isServerPush()) {
                    // PUSH 메시지 처리
                    handlePush(socket, response);
                } else {
                    // 요청에 대한 응답 메시지 처리
                    handleResponse(socket, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void handleResponse(SocketConnection socket, GamebaseResponse response) {
            final String transactionId = response.getTransactionId();
            // A reply without a transaction id cannot be matched to any callback, so it is
            // dropped.
            if (transactionId == null) {
                Logger.e(TAG, "The TransactionId is null, but it is not server push.");
                return;
            }

            boolean exists;
            ResponseCallback callback = null;
            synchronized (pendingRequests) {
                // The check and the removal happen under one lock, so a reply and a failure for
                // the same id cannot both take the callback.
                exists = pendingRequests.containsKey(transactionId);
                if (exists) {
                    callback = pendingRequests.remove(transactionId);
                }
            }

            if (!exists) {
                Logger.e(TAG, "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            if (callback != null) {
                callback.onResponse(socket, response, null);
            }
        }

        private void handlePush(SocketConnection socket, GamebaseResponse response) {
            // Server pushes are not matched against pending requests; they go to the
            // GamebaseWebSocket singleton.
            GamebaseWebSocket.getInstance().handleServerMessage(response);
        }

    }

    /**
     * Collects the context, URL list and socket, then builds the client; build() checks none of
     * the values except the socket.
     */
    public static final class Builder {

        Context context;
        List<String> urls;
        SocketConnection socket;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 소켓을 설정하는 메서드이다. 명시적으로 소켓을 지정하지 않는 경우, OkHttpWebSocket이 자동 지정된다.
         *
         * @param socket SocketConnection 인터페이스를 구현한 객체
         * @return WebSocketClient의 builder 객체를 반환
         */
        public Builder setSocket(@NonNull SocketConnection socket) {
            this.socket = socket;

            return this;
        }

        /**
         * connect() 시에 사용될 url의 list를 설정하는 메서드이다. urls에 설정되어 있는 web socket url 갯수로 retry를 시도한다.
         *
         * @param urls web socket url의 list
         * @return WebSocketClient의 builder 객체를 반환
         */
        public Builder setUrls(@NonNull List<String> urls) {
            this.urls = urls;

            return this;
        }

        /**
         * 설정된 값들을 기반으로 WebSocketClient 인스턴스를 생성하여 반환한다.
         *
         * @return 설정이 완료된 WebSocketClient 객체
         */
        public WebSocketClient build() {
            if (socket == null) {
                // The default socket is created only when none was set, so each client built this
                // way gets its own OkHttpWebSocket.
                socket = new OkHttpWebSocket();
            }

            return new WebSocketClient(context, urls, socket);
        }
    }

}
