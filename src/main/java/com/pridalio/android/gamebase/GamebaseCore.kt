/*
 * GamebaseCore is a process-wide singleton that owns the SDK's module instances and runs the
 * two-stage startup. activeApp must run first: it stores the application context and starts
 * preferences, lifecycle tracking, network status and language. initialize then clears the
 * previous run's state, opens the web socket and waits for language setup. Next it registers
 * status listeners, connects and starts launching. Once launching succeeds, initializeModules
 * builds auth, IAP and push and wires them to each other and to the internal report. Every outcome
 * reaches the caller's callback, then the system listeners, through one wrapped callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.analyticsimpl.GamebaseAnalytics
import com.pridalio.android.gamebase.analyticsimpl.ImageNoticeManager
import com.pridalio.android.gamebase.analyticsimpl.LifecycleTracker
import com.pridalio.android.gamebase.analyticsimpl.ObserverManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.authcallback.AuthCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import com.pridalio.android.gamebase.exceptions.Validator
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.observer.GenericObserver
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.support.TextUtil
import com.pridalio.android.gamebase.terms.GamebaseTerms
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet

object GamebaseCore {

    /**
     * Assigned only in initializeModules, after launching succeeds. While it is null,
     * notifyInitializeResult hands the result to the context-bound report instead.
     */
    var internalReport: GamebaseInternalReport? = null
        private set

    /**
     * Replaced by each successful pass through initializeModules, and released by resetState at
     * the start of the next initialize.
     */
    var toastIap: GamebaseToastIap? = null
        private set

    /**
     * Taken from the GamebaseAuthImpl singleton during initialize, before launching finishes, so
     * it can be non-null while isInitialized is still false.
     */
    var auth: GamebaseAuthImpl? = null
        private set

    internal var analytics: GamebaseAnalytics? = null
        private set

    internal var contact: GamebaseContact? = null
        private set

    var community: GamebaseCommunity? = null
        private set

    var imageNotice: ImageNoticeManager? = null
        private set

    var terms: GamebaseTerms? = null
        private set

    var toastPush: GamebaseToastPush? = null
        private set

    /**
     * Null until the first initialize gets past web socket setup; requestLaunchingStatus falls
     * back to the singleton while it is null.
     */
    private var launchingController: GamebaseLaunchingManager? = null

    private var webSocket: GamebaseWebSocket? = null

    private var heartbeat: GamebaseHeartbeat? = null

    /**
     * Becomes true only in setupLaunching, after launching and every module have initialized
     * without failure. A repeated initialize sets it back to false.
     */
    private var initialized = false

    /**
     * A copy-on-write set lets notifySystemListeners iterate over a snapshot while listeners are
     * added or cleared, and ignores duplicate registrations. Null entries are allowed and skipped
     * when notifying.
     */
    private val systemListeners = CopyOnWriteArraySet<GenericObserver?>()

    /**
     * A weak reference, so a destroyed activity can be garbage collected; getActivity then returns
     * null.
     */
    private var activityRef: WeakReference<Activity>? = null

    val systemStateNotifier = SystemStateNotifier()

    val language = GamebaseLanguage()

    val appLifecycle = AppLifecycle()

    private val logPolicyManager = LogPolicyManager()

    private val observerManager = ObserverManager

    val isInitialized: Boolean
        get() = initialized

    /**
     * Runs once, when the object is first loaded, so log policy changes follow system state for
     * the lifetime of the process.
     */
    init {
        systemStateNotifier.addListener(logPolicyManager)
    }

    /**
     * A null activity leaves the previously cached one in place.
     */
    fun cacheActivity(activity: Activity?) {
        if (activity == null) return
        activityRef = WeakReference(activity)
    }

    fun getActivity(): Activity? = activityRef?.get()

    /**
     * Null before initialize has assigned a launching controller.
     */
    val launchingStatus: LaunchingStatus?
        get() = launchingController?.launchingStatus

    private fun addSystemListener(listener: GenericObserver?) {
        systemListeners.add(listener)
    }

    /**
     * The same value is passed unchanged to every observer's onEvent. A listener added during
     * iteration is not seen by this pass.
     */
    private fun <T> notifySystemListeners(value: T) {
        for (listener in systemListeners) {
            listener?.onEvent(value)
        }
    }

    /**
     * The range is inclusive: 200 and 299 return true, 300 returns false.
     */
    @JvmStatic
    fun isHttpSuccess(statusCode: Int): Boolean = statusCode in 200..299

    /**
     * Detaches listeners and releases IAP and push from the previous run, so a repeat initialize
     * does not leave old listeners attached alongside the new ones.
     */
    private fun resetState() {
        launchingController?.clearStatusListeners()
        auth?.clearAuthListeners()
        toastIap?.release()
        clearSystemListeners()
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener()
        ServerPushBus.getInstance().clear()
        heartbeat?.clearListeners()
        toastPush?.release()
        analytics?.clearListeners()
        terms?.clearListeners()
    }

    private fun clearSystemListeners() {
        systemListeners.clear()
    }

    private fun clearSdkCaches() {
        CoroutineLauncher.reset()
    }

    private fun releaseServices() {
        launchingController?.release()
        HeartbeatController.cleanUpHeartbeat()
    }

    // A configured server URL replaces the URLs from the system info
    fun buildServerUrls(
        configuration: GamebaseConfiguration,
        urlFromGamebaseSystemInfo: List<String>
    ): List<String> {
        val urls = ArrayList<String>()
        val customUrl = configuration.getServerUrl()
        if (!TextUtil.isEmptyOrNull(customUrl)) {
            urls.add(customUrl!!)
            return urls
        }
        return urlFromGamebaseSystemInfo
    }

    fun initialize(
        activity: Activity?,
        configuration: GamebaseConfiguration?,
        callback: GamebaseDataCallback<LaunchingInfo>?
    ) {
        // Argument errors go to the raw callback, not the wrapped one, so system listeners and the
        // report hear nothing. With a null callback the call returns silently.
        if (activity == null) {
            callback?.onCallback(
                null,
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseCore",
                    3,
                    NullPointerException("Argument 'activity' cannot be null")
                )
            )
            return
        }

        if (configuration == null) {
            callback?.onCallback(
                null,
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.GamebaseCore",
                    3,
                    NullPointerException("Argument 'configuration' cannot be null")
                )
            )
            return
        }

        cacheActivity(activity)
        // These run before the app-context check, so even a call that fails there has already
        // released the previous launching controller and heartbeat.
        releaseServices()
        clearSdkCaches()

        // Wrap callback to notify initialize result
        val wrappedCallback = GamebaseDataCallback<LaunchingInfo> { launchingInfo: LaunchingInfo?, error: GamebaseException? ->
            deliverInitResult(callback, this, activity, configuration, launchingInfo, error)
        }

        // Get app context (must be created by GamebaseInitProvider or activeApp())
        val context: Context = appContext ?: run {
            val errStr = "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize()."
            Logger.e("GamebaseCore", errStr)
            val err = GamebaseError.newErrorWithAppendMessage(
                "GamebaseCore",
                32,
                errStr,
                IllegalStateException(errStr)
            )
            // Sent through wrappedCallback, so the failure also reaches the system listeners and
            // the context-bound report.
            wrappedCallback.onCallback(null, err)
            return
        }

        // Save last used user zone type
        PreferencesUtil.write("init_last_user_zone_type", configuration.getZoneType())

        // Re-initialization is allowed. Clearing the flag keeps isInitialized false until the new
        // launching pass succeeds.
        if (initialized) {
            Logger.w("GamebaseCore", "It has already been initialized.")
            initialized = false
        }

        Logger.d("GamebaseCore", "Gamebase SDK Version: ${Gamebase.getSDKVersion()}")
        Logger.d("GamebaseCore", "NHN Cloud SDK Version: ${CloudSdkBridge.getVersion()}")

        // Store configuration
        GamebaseSystemInfo.getInstance().setConfiguration(configuration)

        // Register server push observers on lifecycle
        LifecycleTracker.addListener(ServerPushBus.getInstance().getLifecycleListener())

        // Build server URLs
        val serverUrlList = GamebaseSystemInfo.getInstance().getServerUrlList()
        val urlsToConnect = buildServerUrls(configuration, serverUrlList)

        // Initialize WebSocket
        val webSocket = GamebaseWebSocket.getInstance()
        // If socket setup fails, initialize returns before resetState, so the previous run's
        // modules and listeners stay in place on this path.
        val initError: GamebaseException? = webSocket.initialize(context, urlsToConnect)
        if (initError != null) {
            wrappedCallback.onCallback(null, initError)
            return
        }

        // Initialize managers
        resetState()

        // launchingController and launchingManager refer to the same singleton.
        this.launchingController = GamebaseLaunchingManager.getInstance()

        val launchingManager = GamebaseLaunchingManager.getInstance()
        this.webSocket = GamebaseWebSocket.getInstance()

        auth = GamebaseAuthImpl.getInstance()
        // Every module created here gets a new instance sharing the one web socket.
        analytics = GamebaseAnalytics(webSocket)
        heartbeat = GamebaseHeartbeat(webSocket, observerManager)
        imageNotice = ImageNoticeManager(webSocket)
        contact = GamebaseContact(webSocket)
        community = GamebaseCommunity(webSocket)

        // Terms start from stored values. When nothing has been stored, the sequence is -1 and the
        // version and payload are null.
        val terms = GamebaseTerms(
            webSocket,
            PreferencesUtil.getInt("terms_sequence", -1),
            PreferencesUtil.getString("terms_version", null),
            PreferencesUtil.getString("terms_update_payload", null)
        )

        GamebaseCore.terms = terms

        // Launching starts once the language is initialized
        language.waitForInitialization {
            // Launching is deferred until the language initialized in activeApp reports ready.
            // Nothing in initialize waits on this, so the callback always arrives asynchronously
            // on this path.
            setupLaunching(configuration, launchingManager, webSocket, context, wrappedCallback, activity, this)
        }
    }

    /**
     * Only the first call does any work. appContext is assigned last, so if an earlier step
     * throws, a later call runs the whole setup again.
     */
    fun activeApp(newContext: Context) {
        Logger.d("GamebaseCore", "Gamebase.activeApp()")
        Validator.checkNotNull(newContext, "newContext")

        val applicationContext = newContext.applicationContext

        if (GamebaseCore.appContext != null) {
            Logger.v("GamebaseCore", "activeApp() is already called before.")
            return
        }

        Validator.checkContext(applicationContext, false)

        val systemInfo = GamebaseSystemInfo.getInstance()
        systemInfo.initialize(applicationContext, language)

        PreferencesUtil.initialize(applicationContext)
        // The cast throws ClassCastException if the application context is not an Application.
        LifecycleTracker.startTracking(applicationContext as Application)
        NetworkStatusManager.getInstance().initialize(applicationContext)

        appLifecycle.initialize(applicationContext)
        language.initialize(applicationContext)

        appContext = applicationContext
    }

    /**
     * Forwards to auth, launching and app lifecycle, in that order. Managers still null before
     * initialize are skipped.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        auth?.onActivityResult(requestCode, resultCode, intent)
        launchingController?.onActivityResult(requestCode, resultCode, intent)
        appLifecycle.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Before initialize, the launching singleton is asked directly.
     */
    fun requestLaunchingStatus(callback: GamebaseDataCallback<LaunchingStatus>?) {
        (launchingController ?: GamebaseLaunchingManager.getInstance())
            .requestGetLaunchingStatusIfNeedUpdate(callback)
    }

    @JvmStatic
    fun getInstance(): GamebaseCore = GamebaseCore

    var appContext: Context? = null
        private set

    /**
     * Auth, IAP and push start in that order, and the first failure is returned at once. That
     * skips every later module and all listener wiring below. A null return means success.
     */
    private fun initializeModules(
        activity: Activity,
        configuration: GamebaseConfiguration,
        launchingController: GamebaseLaunchingManager,
        launchingInfo: LaunchingInfo
    ): GamebaseException? {
        Logger.d("GamebaseCore", "initializeModules()")

        val context: Context = activity.applicationContext

        // Initialize SDK-level report
        internalReport = GamebaseInternalReport(
            context,
            launchingInfo.tcgbStability,
            configuration.getZoneType(),
            launchingInfo.appTypeCode
        )

        // For Auth
        var error: GamebaseException? = auth?.initialize(
            activity.applicationContext,
            launchingInfo,
            launchingController.isSandbox,
            configuration.getUIPopupConfiguration().enablePopup &&
                    configuration.getUIPopupConfiguration().enableBanPopup
        )

        if (GamebaseErrors.isFailure(error)) {
            return error
        }

        // For Analytics
        analytics?.initialize(configuration)

        // For IAP
        val iapConfig = GamebaseToastIapConfiguration(
            activity,
            launchingController.getAppKey("iap"),
            launchingInfo.iapIdMap,
            configuration.getStoreCode(),
            configuration.getZoneType(),
            launchingController.isSandbox
        )
        val iap = GamebaseToastIap(activity, webSocket, iapConfig)
        toastIap = iap
        error = iap.initialize()

        if (GamebaseErrors.isFailure(error)) {
            return error
        }

        // For Toast Push
        val pushSettings = GamebaseToastPushInitSettings(
            launchingController.getAppKey("push"),
            configuration.getPushType(),
            configuration.getZoneType()
        )

        // Locale.ROOT keeps the provider name from being case-mapped by the device locale.
        val upperPushProvider = configuration.getPushType().uppercase(Locale.ROOT)

        toastPush = GamebaseToastPush(upperPushProvider, pushSettings)
        error = toastPush?.initialize(activity)

        if (GamebaseErrors.isFailure(error)) {
            return error
        }

        // Add listeners
        auth?.also { authManager ->
            authManager.addAuthListener(launchingController)
            authManager.addAuthListener(analytics)
            authManager.addAuthListener(heartbeat)
            authManager.addAuthListener(terms)

            // On each auth event, the user id is pushed to the cloud SDK and the optional policies
            // from this launching info are applied.
            authManager.addAuthListener(AuthCallback { authToken, _, _ ->
                syncAuthAndPolicies(launchingInfo, authToken)
            })
        }

        // Register listeners
        val systemInfo = GamebaseSystemInfo.getInstance()
        systemInfo.addOnSystemInfoListener(iap)

        // Set other modules
        analytics?.let {
            iap.setAnalytics(it)
        }

        // Register the report as a listener of the initialize result
        val report = internalReport
        // The report listens for system, system-info and server-push events. It also receives the
        // initialize result through notifySystemListeners.
        addSystemListener(report)
        systemInfo.addOnSystemInfoListener(report)
        ServerPushBus.getInstance().addListener(report)

        if (report != null) {
            auth?.addAuthListener(report)
            heartbeat?.setInternalReport(report)
            iap.setInternalReport(report)
            toastPush?.setInternalReport(report)
            analytics?.setInternalReport(report)
            terms?.setInternalReport(report)
            launchingController.addStatusListener(report)
            webSocket?.setInternalReport(report)
        }

        return null
    }

    /**
     * Broadcasts the result to the system listeners. The internal report is among them only once
     * initializeModules has completed its wiring.
     */
    private fun notifyInitializeResult(
        context: Context,
        configuration: GamebaseConfiguration,
        launchingInfo: LaunchingInfo?,
        error: GamebaseException?
    ) {
        val gamebaseCoreDataInitializeResult = GamebaseCoreDataInitializeResult(
            configuration,
            launchingInfo,
            error
        )
        notifySystemListeners(gamebaseCoreDataInitializeResult)

        // Without an initialized report, hand the result to the context-bound report
        if (GamebaseCore.internalReport == null) {
            // The fallback report is posted the result, so failures that happen before modules
            // exist are still reported.
            internalReportOf(context).post {
                it.reportInitializeResult(gamebaseCoreDataInitializeResult)
            }
        }
    }

    private fun setupLaunching(
        configuration: GamebaseConfiguration,
        launchingController: GamebaseLaunchingManager,
        webSocket: GamebaseWebSocket,
        context: Context,
        wrappedCallback: GamebaseDataCallback<LaunchingInfo>,
        activity: Activity,
        core: GamebaseCore
    ) {
        // A configured display language overrides the current one only when it is non-null.
        configuration.displayLanguageCode?.let { language.displayLanguageCode = it }

        launchingController.initialize(
            configuration.getUIPopupConfiguration().enablePopup &&
                    configuration.getUIPopupConfiguration().enableLaunchingStatusPopup
        )

        // Status listeners are notified in registration order; auth, contact, community
        // and terms may still be null here.
        launchingController.addStatusListener(webSocket)
        launchingController.addStatusListener(systemStateNotifier)
        launchingController.addStatusListener(logPolicyManager)
        launchingController.addStatusListener(language)
        launchingController.addStatusListener(auth)
        launchingController.addStatusListener(contact)
        launchingController.addStatusListener(community)
        launchingController.addStatusListener(terms)
        launchingController.addStatusListener(appLifecycle)

        // The socket gets the context-bound report provider before connecting, since
        // internalReport does not exist yet.
        webSocket.setInternalReportProvider(internalReportOf(context))

        webSocket.connect { webSocketConnection, socketError ->
            if (socketError != null) {
                // A connection failure ends initialization without starting launching.
                wrappedCallback.onCallback(null, socketError)
                return@connect
            }

            launchingController.startLaunching(
                activity,
                GamebaseDataCallback<LaunchingInfo> { launchingInfo: LaunchingInfo?, resultError: GamebaseException? ->
                    if (resultError == null && launchingInfo != null) {
                        val moduleError = core.initializeModules(
                            activity,
                            configuration,
                            launchingController,
                            launchingInfo
                        )

                        if (GamebaseErrors.isFailure(moduleError)) {
                            wrappedCallback.onCallback(null, moduleError)
                            return@GamebaseDataCallback
                        }

                        initialized = true
                        wrappedCallback.onCallback(launchingInfo, null)
                    } else {
                        // Otherwise both values pass through as received, so a caller can get
                        // launching info together with an error.
                        wrappedCallback.onCallback(launchingInfo, resultError)
                    }
                }
            )
        }
    }

    /**
     * The caller hears the result first, then the system listeners. The application context from
     * activeApp is preferred, and the activity's context is used if none is stored.
     */
    private fun deliverInitResult(
        callback: GamebaseDataCallback<LaunchingInfo>?,
        core: GamebaseCore,
        activity: Activity,
        configuration: GamebaseConfiguration,
        launchingInfo: LaunchingInfo?,
        error: GamebaseException?
    ) {
        callback?.onCallback(launchingInfo, error)

        val context = GamebaseCore.appContext ?: activity.applicationContext
        core.notifyInitializeResult(
            context,
            configuration,
            launchingInfo,
            error
        )
    }

    /**
     * The user id is always set. Optional policies are copied into a new list and passed on only
     * when the indicator exists and its use flag is true.
     */
    private fun syncAuthAndPolicies(launchingInfo: LaunchingInfo, authToken: AuthToken) {
        CloudSdkBridge.setUserId(authToken.userId)

        val policies = ArrayList<String>()
        val tcgbInnerCommonIndicator = launchingInfo.tcgbInnerCommonIndicator

        if (tcgbInnerCommonIndicator != null) {
            val optionalPolicies = tcgbInnerCommonIndicator.optionalPolicies

            policies.addAll(optionalPolicies)

            if (tcgbInnerCommonIndicator.isUseFlag) {
                CloudSdkBridge.setOptionalPolicies(policies)
            }
        }
    }


    /**
     * Both calls act on the current heartbeat and do nothing while it is null.
     */
    object HeartbeatController {

        @JvmStatic
        fun cleanUpHeartbeat() {
            heartbeat?.cleanUp()
        }

        @JvmStatic
        fun stopHeartbeat() {
            heartbeat?.stop()
        }
    }

    /**
     * Runtime retention keeps these annotations readable through reflection. Each carries a
     * default message that callers can override.
     */
    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NotInitializedError(
        val notInitializedErrorMessage: String = "Gamebase is not initialized. Please initialize Gamebase first."
    )

    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NotLoggedInError(
        val notLoggedInErrorMessage: String = "You did not logged in Gamebase. Please login to Gamebase first."
    )

    @Target(AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class PublicApi

    @Target(AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class InitRequired

    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NeedActivityCache(
        val needActivityCacheErrorMessage: String = "You need to cache activity if it is not null."
    )
}
