/*
 * Turns SDK events into log records and hands them to a LogSender that is built once per report.
 * The zone type picks the alpha or beta settings, ignoring case, and any other value picks the
 * real settings. The report registers itself as the companion's current instance and takes
 * callbacks as an observer and as a system-info, server-push, auth and launching listener. Auth
 * callbacks keep the user id that later records carry. Every path ends in send, which merges the
 * fixed app, zone and user fields with the caller's fields and drops nulls. Internal errors from
 * GamebaseWebSocket come in through sendInternalError, either via a fixed report or via a Provider
 * that looks up the current report on each error.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.authcallback.AuthCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internalreport.ignoreDuplicatedCommand
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.listener.LaunchingInfoListener
import com.pridalio.android.gamebase.observer.GenericObserver
import com.pridalio.android.gamebase.observer.ServerPushListener
import com.pridalio.android.gamebase.reportpolicy.ThrottledReportStrategy
import com.pridalio.android.gamebase.serverpush.ServerPushData
import logging.LogLevel
import sender.LogSender
import sender.Policy
import transport.LogEntry
import version.SdkVersion

/**
 * The SDK's own reports: results of initialize, login, mapping, logout, withdrawal and transfer,
 * server pushes and internal errors, each a log record sent to the log collector (the address of
 * the app's manifest meta-data a3.CloudLogger.COLLECTOR_URL) under the launching stability app key of the zone when its useFlag
 * is on. No
 * app key or no collector address: nothing is sent. Internal errors of one feature and message are
 * sent at most as often as a ThrottledReportStrategy allows.
 */
class GamebaseInternalReport internal constructor(
    private val context: Context,
    stabilities: InternalReportStability?,
    private val zoneType: String,
    private val appTypeCode: String?
) : GenericObserver, GamebaseSystemInfo.OnSystemInfoListener, ServerPushListener, AuthCallback, LaunchingInfoListener {

    /** The stability settings of this zone. */
    private val stability = when (zoneType.lowercase()) {
        "alpha" -> stabilities?.alpha
        "beta" -> stabilities?.beta
        else -> stabilities?.real
    }
    /**
     * Declared after stability because property initializers run in declaration order and
     * createSender reads stability. When this is null, every record is only written to the debug
     * log.
     */
    private val sender: LogSender? = createSender()
    /**
     * Null until onAuthToken runs. A null id is filtered out of the record rather than sent.
     */
    private var userId: String? = null

    /**
     * Each new report replaces the companion's current one, and this includes the fallback reports
     * that Provider.post builds.
     */
    init {
        current = this
    }

    private fun createSender(): LogSender? {
        // useFlag must be true and appKey must be non-empty. When stabilities is null, as in
        // Provider's fallback, stability is null and this returns null at once.
        val appKey = stability?.takeIf { it.useFlag }?.appKey?.takeIf { it.isNotEmpty() } ?: return null
        return try {
            // getApplicationInfo throws when the package is not found. That failure, and any
            // failure while building LogSender, falls to the catch and leaves the report without a
            // sender.
            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            // A manifest without this meta-data key also gives no sender, and no warning is
            // logged.
            val url = metaData?.getString(COLLECTOR_URL) ?: return null
            LogSender(context, url, Policy.DEFAULT, appKey, SdkVersion.VERSION)
        } catch (e: Exception) {
            Logger.w(TAG, "The internal report can not send: $e")
            null
        }
    }

    /**
     * Sends one record: its type, level and message, with the app, zone, user and any fields.
     */
    fun send(type: String, level: LogLevel, message: String, fields: Map<String, Any?>? = null, exception: Throwable? = null) {
        // The base fields are written first, so caller fields with the same key overwrite them.
        // For example, reportTransferAccount's "userId" replaces the signed-in id.
        val userFields = HashMap<String, Any?>()
        userFields["zoneType"] = zoneType
        userFields["appTypeCode"] = appTypeCode
        userFields["userId"] = userId
        // Maps become a JSON string and every other value becomes its toString. For example,
        // "status" to 200 is sent as "200". Null values stay null here.
        fields?.forEach { (k, v) -> userFields[k] = v?.let { if (it is Map<*, *>) JsonUtil.toJSONString(it) else it.toString() } }
        // A GamebaseException adds its own JSON form, and any other throwable adds its toString.
        exception?.let { userFields["exception"] = if (it is GamebaseException) it.toJsonString() else it.toString() }
        // Logged before sending, so records still appear in the debug log when sender is null.
        Logger.d(TAG, "$type($level): $message $userFields")
        // Null-valued fields are dropped, so an absent userId or appTypeCode is simply missing
        // from the entry.
        sender?.send(
            LogEntry.newBuilder().setType(type).setLevel(level).setMessage(message)
                .setUserFields(userFields.filterValues { it != null }).build()
        )
    }

    /**
     * A non-null exception whose code is 0 still counts as success: the record is INFO "login
     * succeeded", with the exception attached. Any other code gives ERROR "login failed".
     */
    private fun result(api: String, exception: GamebaseException?, fields: Map<String, Any?>? = null) {
        val failed = exception != null && exception.code != 0
        send("GamebaseReport", if (failed) LogLevel.ERROR else LogLevel.INFO, "$api ${if (failed) "failed" else "succeeded"}", fields, exception)
    }

    /**
     * status is the launching status code, and it is dropped when initialize produced no launching
     * info.
     */
    fun reportInitializeResult(result: GamebaseCoreDataInitializeResult) =
        result("initialize", result.exception, mapOf("appId" to result.configuration.appId, "status" to result.launchingInfo?.getStatus()?.code))

    fun reportLogin(credential: Map<String, Any>?, e: GamebaseException?) = result("login", e, mapOf("credential" to credential))

    fun reportLoginProvider(provider: String?, additionalInfo: Map<String, Any>, e: GamebaseException?) =
        result("loginWithProvider", e, mapOf("provider" to provider, "additionalInfo" to additionalInfo))

    fun reportLastProviderLogin(provider: String?, additionalInfo: Map<String, Any>?, e: GamebaseException?) =
        result("loginForLastLoggedInProvider", e, mapOf("provider" to provider, "additionalInfo" to additionalInfo))

    fun reportChangeLogin(additionalInfo: Map<String, Any>?, ticket: ForcingMappingTicket?, e: GamebaseException?) =
        result("changeLogin", e, mapOf("additionalInfo" to additionalInfo, "ticket" to ticket?.toString()))

    fun reportMapping(credential: Map<String, Any>?, e: GamebaseException?) = result("addMapping", e, mapOf("credential" to credential))

    fun reportMappingForIdp(provider: String?, additionalInfo: Map<String, Any>?, e: GamebaseException?) =
        result("addMappingWithProvider", e, mapOf("provider" to provider, "additionalInfo" to additionalInfo))

    fun reportMappingForcingTicket(ticket: ForcingMappingTicket?, e: GamebaseException?) =
        result("addMappingForcibly", e, mapOf("ticket" to ticket?.toString()))

    fun reportMappingForcingKey(key: String?, provider: String?, additionalInfo: Map<String, Any>?, e: GamebaseException?) =
        result("addMappingForcibly", e, mapOf("forcingMappingKey" to key, "provider" to provider, "additionalInfo" to additionalInfo))

    fun reportForcingMappingCredential(key: String?, credential: Map<String, Any>, e: GamebaseException?) =
        result("addMappingForcibly", e, mapOf("forcingMappingKey" to key, "credential" to credential))

    fun reportLogout(e: GamebaseException?, additionalInfo: Map<String, Any>?) = result("logout", e, mapOf("additionalInfo" to additionalInfo))

    /**
     * Always WARN, since a logged-out event carries no exception to grade.
     */
    fun reportLoggedOut(data: GamebaseEventLoggedOutData?) =
        send("GamebaseReport", LogLevel.WARN, "loggedOut", mapOf("message" to data?.message, "extras" to data?.extras))

    fun reportWithdraw(e: GamebaseException?) = result("withdraw", e)

    fun reportRequestWithdrawal(e: GamebaseException?) = result("requestTemporaryWithdrawal", e)

    fun reportCancelWithdrawal(e: GamebaseException?) = result("cancelTemporaryWithdrawal", e)

    fun reportIssueTransfer(info: TransferAccountInfo?, e: GamebaseException?) = result("issueTransferAccount", e, mapOf("account" to info?.toString()))

    fun reportQueryTransfer(info: TransferAccountInfo?, e: GamebaseException?) = result("queryTransferAccount", e, mapOf("account" to info?.toString()))

    fun reportRenewTransfer(configuration: TransferAccountRenewConfiguration?, info: TransferAccountInfo?, e: GamebaseException?) =
        result("renewTransferAccount", e, mapOf("configuration" to configuration?.toString(), "account" to info?.toString()))

    fun reportTransferAccount(accountId: String?, token: AuthToken?, e: GamebaseException?) =
        result("transferAccountWithIdPLogin", e, mapOf("accountId" to accountId, "userId" to token?.userId))

    /**
     * Only initialize results are reported; every other event type is ignored.
     */
    override fun <E> onEvent(data: E?) {
        if (data is GamebaseCoreDataInitializeResult) {
            reportInitializeResult(data)
        }
    }

    override fun onStoreCodeChanged(storeCode: String?) {
        send("GamebaseReport", LogLevel.INFO, "storeCode changed", mapOf("storeCode" to storeCode))
    }

    override fun onServerPush(serverPushData: ServerPushData) {
        // The push type becomes the message, so all records of one push type share a message.
        send("GamebaseServerPush", LogLevel.INFO, serverPushData.type, mapOf("id" to serverPushData.id, "name" to serverPushData.name))
    }

    override fun onAuthToken(authToken: AuthToken, providerName: String?, thirdIdPCode: String?) {
        // Only the user id is kept, and later records carry it as userId.
        this.userId = authToken.userId
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * Posts blocks to a report of a context: the current report, else one made from the context.
     */
    class Provider internal constructor(private val context: Context) {
        /**
         * The fallback report has no stability settings, so it sends nothing. Building it also
         * makes it current for later calls.
         */
        fun post(block: (GamebaseInternalReport) -> Unit) {
            block(current ?: GamebaseInternalReport(context, null, "", null))
        }
    }

    companion object {
        private const val TAG = "GamebaseInternalReport"
        private const val COLLECTOR_URL = "com.cynovio.android.logger.COLLECTOR_URL"
        /**
         * Shared by every report, so throttling spans reports and still holds after current is
         * replaced.
         */
        private val throttle = ThrottledReportStrategy()

        /** The newest report; the report functions send through it. */
        @Volatile
        internal var current: GamebaseInternalReport? = null

        /**
         * The key joins feature and message, for example "socket:null" when message is null. A key
         * the throttle turns down sends nothing. A null message falls back to the feature name.
         */
        internal fun sendInternalError(report: GamebaseInternalReport, feature: String, message: String?, exception: Throwable?, extras: Any?) {
            ignoreDuplicatedCommand("$feature:$message", throttle) {
                report.send("GamebaseInternalReport", LogLevel.ERROR, message ?: feature,
                    mapOf("feature" to feature, "extras" to extras?.toString()), exception)
            }
        }
    }
}

/**
 * Building a Provider makes no report; a report is looked up or created only when post runs.
 */
fun internalReportOf(context: Context): GamebaseInternalReport.Provider = GamebaseInternalReport.Provider(context)

/**
 * The report functions send through this report from now on.
 */
fun GamebaseWebSocket.setInternalReport(report: GamebaseInternalReport) {
    // The report is captured now, so a later report that replaces current does not change where
    // these errors go.
    internalErrorSink = { feature, message, e, extras -> GamebaseInternalReport.sendInternalError(report, feature, message, e, extras) }
}

/**
 * Until a report is set, the report functions send through the provider's report.
 */
fun GamebaseWebSocket.setInternalReportProvider(provider: GamebaseInternalReport.Provider) {
    // provider.post runs once per error, so each error goes to whatever report is current at that
    // moment.
    internalErrorSink = { feature, message, e, extras ->
        provider.post { GamebaseInternalReport.sendInternalError(it, feature, message, e, extras) }
    }
}
