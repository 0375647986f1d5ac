package com.pridalio.android.gamebase

import android.util.Log
import com.pridalio.android.gamebase.analyticsimpl.LifecycleTracker
import com.pridalio.android.gamebase.analyticsimpl.ObserverManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.authcallback.AuthCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.exceptions.LifecycleMonitor
import com.pridalio.android.gamebase.exceptions.Validator
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.observer.ObserverDataListener
import com.pridalio.android.gamebase.observer.ObserverMarker
import com.pridalio.android.gamebase.request.HeartbeatRequest
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.support.TextUtil
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.ResponseCallback
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * 주기적으로 하트 비트 패킷을 전송하는 클래스.
 */
class GamebaseHeartbeat(
  private val webSocket: GamebaseWebSocket,
  private val observerManager: ObserverManager
) : AuthCallback, LifecycleMonitor.LifecycleListener {
  companion object {
    private const val TAG = "GamebaseHeartbeat"

    /** 하트비트 요청 간격.  */
    private const val HEARTBEAT_INTERVAL: Long = 120 * 1000
  }

  // Variables
  private var authToken: AuthToken? = null
  private var sessionKey: String? = null
  private var lastHeartbeatTime: Long = 0
  private var extraInfo: String? = null
  private var scheduleJob: Job? = null
  private val listeners: CopyOnWriteArraySet<ObserverMarker> = CopyOnWriteArraySet()

  init {
    Logger.v(TAG, "init()")
    resetLastHeartbeatTime()

    // 스케줄이 진행 중이면 중지한다.
    if (isScheduled) {
      stop()
    }
  }

  /**
   * 하트비트 응답을 처리한다.
   * 네트워크 에러이거나, 응답에 성공여부가 실패일 경우 특별히 처리하는 것은 없다.
   *
   * 응답 결과 코드가 -4010003인 경우 로그아웃을 알리고,
   * -4010204, -4010205인 경우 옵저버와 리스너에 에러를 알린다.
   *
   * @param response 응답 데이터
   * @param e 에러 데이터
   */
  private fun processResponse(response: GamebaseResponse?, e: GamebaseException?) {
    if (e != null) {
      Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(e))
      return
    }

    Validator.checkNotNull(response, "response")
    if (response!!.isSuccessful()) {
      Logger.v(TAG, "Request heartbeat successful.")
    } else {
      Logger.v(TAG, "Request heartbeat failed (" + response.message + ")")
    }

    val gamebaseResultCode: Int = response.resultCode
    var gamebaseErrorCode = GamebaseError.newClientErrorCode(gamebaseResultCode, "")
    var actionMessage: String? = null
    when (gamebaseResultCode) {
      -4010003 -> {
        // Returns before the observer block, so a logout result is never sent to observers or
        // listeners.
        GamebaseLogoutManager.notifyLoggedOutByResponse(response)
        // 로그아웃에 대한 Notify 만 하고 별도의 동작은 하지 않는다.
        return
      }

      -4010204 -> {
        // 메시지 없이 에러 코드만 전달한다.
      }

      -4010205 -> {
        actionMessage = "YOU ARE BANNED USER."
        // If localization throws, the English default above is kept.
        try {
          actionMessage = GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("ban_user_message")
        } catch (ignored: Exception) {
        }
      }

      else -> {
        gamebaseErrorCode = -1
      }
    }

    // -1 marks codes that need no notification. Only -4010204 and -4010205 reach observers, event
    // handlers and listeners.
    if (gamebaseErrorCode != -1) {
      val builder: ObserverData.Builder = ObserverData.Builder("heartbeat")
        .setErrorCode(gamebaseErrorCode)
      if (!TextUtil.isEmptyOrNull(actionMessage)) {
        builder.setMessage(actionMessage)
      }

      val heartbeatErrorData: ObserverData = builder.build()

      observerManager.dispatchMessage(heartbeatErrorData)

      notifyListeners(heartbeatErrorData)
    }
  }

  private fun notifyListeners(data: ObserverData) {
    // The copy-on-write set lets listeners be added or removed during this loop without a
    // ConcurrentModificationException. Only ObserverDataListener instances are called; other
    // markers are skipped.
    for (listener in listeners) {
      if (listener is ObserverDataListener) {
        listener.onObserverData(data)
      }
    }
  }

  /**
   * 로그인 여부를 반환한다.
   *
   * @return 로그인 중이면 true, 아니면 false.
   */
  private fun isLoggedIn(token: AuthToken?): Boolean {
    return token != null && token.userId != null && token.accessToken != null
  }

  /**
   * 하트비트 스케줄 진행 여부를 반환한다.
   *
   * @return 하트비트 스케줄 진행 중이면 true, 아니면 false.
   */
  private val isScheduled: Boolean
    get() = scheduleJob != null

  /**
   * 하트비트 요청을 전송한다.
   */
  private fun requestHeartbeat() {
    Logger.d(TAG, "requestHeartbeat()")

    // 로그인이 되어있는지 확인한다.
    val userId: String? = authToken?.userId
    val accessToken: String? = authToken?.accessToken
    val sessionKey: String? = this.sessionKey

    if (userId == null || accessToken == null || sessionKey == null) {
      Logger.d(TAG, "Login is required.")
      return
    }

    // 하트비트를 요청한다.
    val request = HeartbeatRequest(userId, accessToken, sessionKey, extraInfo ?: "")
    // A null extraInfo is sent as an empty string.
    webSocket.request(request, ResponseCallback { _, response, e ->
      processResponse(response, e)
    })

    // 하트비트 요청 시간을 저장한다.
    lastHeartbeatTime = System.currentTimeMillis()
  }

  /**
   * 하트비트 요청 시간을 리셋한다.
   *
   * 하트비트 요청 스케줄러는 로그인시 시작될 수 있으며,
   * 그 때는 리셋된 시간이 셋팅될 수 있도록 한다.
   */
  private fun resetLastHeartbeatTime() {
    lastHeartbeatTime = 0
  }

  /**
   * 하트비트 요청을 스케줄링 한다.
   */
  private fun startSchedule() {
    Logger.d(TAG, "startSchedule()")
    LifecycleTracker.addListener(this)
    // Calculate start delay time.
    val currentTime: Long = System.currentTimeMillis()
    // 요청 간격에 200ms를 더한 값에서 마지막 요청 이후 경과 시간을 뺀다.
    var startDelay: Long = HEARTBEAT_INTERVAL + 200 - (currentTime - lastHeartbeatTime)
    if (startDelay < 0) {
      startDelay = 0
    }

    scheduleJob = CoroutineLauncher.launch("startHeartbeatSchedule") {
      delay(startDelay)
      while (true) {
        requestHeartbeat()
        delay(HEARTBEAT_INTERVAL)
      }
    }
  }

  /**
   * 하트비트 요청 스케줄을 중단한다.
   */
  private fun stopSchedule() {
    Logger.d(TAG, "stopSchedule()")
    // Nulling the job clears isScheduled, so a later start() can launch a new loop.
    scheduleJob?.cancel()
    scheduleJob = null
  }

  /**
   * 모든 상태를 초기화한다.
   */
  fun cleanUp() {
    Logger.v(TAG, "cleanUp()")
    stop()
    LifecycleTracker.removeListener(this)
  }

  /**
   * 인가 토큰 정보를 갱신하고 로그인 상태에 따라 스케줄을 시작하거나 중단한다.
   */
  override fun onAuthToken(
    authToken: AuthToken,
    providerName: String?,
    thirdIdPCode: String?
  ) {
    val prevAccessToken: String? = this.authToken?.accessToken

    this.authToken = authToken
    this.sessionKey = providerName
    this.extraInfo = thirdIdPCode

    // start() checks only the token, so the session key is also required here. Otherwise the loop
    // would run but requestHeartbeat would return early every time.
    if (isLoggedIn(authToken)
      && this.sessionKey != null) {
      // 로그인 상태로 변경된 경우
      // 인가 토큰이 변경되었다면, 스케줄을 중단하고 마지막 하트비트 값을 초기화한다.
      val newAccessToken: String? = this.authToken?.accessToken

      // A changed token stops the job and zeroes the last time, so the start() below sends with no
      // delay. The comparison ignores case. A null previous token counts as changed.
      if (isScheduled
        && !newAccessToken.equals(prevAccessToken, ignoreCase = true)
      ) {
        stop()
        resetLastHeartbeatTime()
      }

      // 동일한 인가 토큰이면 스케줄 유지.
      start()
    } else {
      // 로그인 상태가 아니면 즉시 중단.
      stop()
    }
  }

  /** This module sends no report of its own. */
  @Suppress("UNUSED_PARAMETER")
  fun setInternalReport(report: GamebaseInternalReport) {
  }

  public fun addListener(listener: ObserverMarker) {
    listeners.add(listener)
  }

  /**
   * Foreground start() recomputes the delay from lastHeartbeatTime. A quick background/foreground
   * switch therefore does not trigger an early heartbeat.
   */
  override fun onEnterBackground() {
    Logger.d(TAG, "onEnterBackground()")
    stop()
  }

  public fun removeListener(listener: ObserverMarker) {
    listeners.remove(listener)
  }

  override fun onEnterForeground() {
    Logger.d(TAG, "onEnterForeground()")
    start()
  }

  public fun clearListeners() {
    listeners.clear()
  }

  /**
   * 하트비트 요청 스케줄을 시작한다.
   */
  fun start() {
    // 이미 시작되었는지 확인
    if (isScheduled) {
      Logger.v(TAG, "start(): Already started.")
      return
    }

    Logger.d(TAG, "start()")

    // 로그인이 되어있는지 확인한다.
    if (!isLoggedIn(authToken)) {
      Logger.d(TAG, "Login is required.")
      return
    }

    startSchedule()
  }

  /**
   * 하트비트 요청 스케줄을 중단한다.
   */
  fun stop() {
    Logger.d(TAG, "stop()")
    stopSchedule()
  }
}
