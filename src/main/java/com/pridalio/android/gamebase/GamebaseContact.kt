/*
 * Builds a customer-service contact URL from the most recent launching info and opens it in one
 * Gamebase web view at a time. onLaunchingInfoUpdate stores the service type and base URL that
 * every later request reads. openContact goes through openContactInternal, which claims the
 * showing flag and gets the URL from one of two builders. One builder issues a short-term ticket
 * when ContactUrlHelper allows it, and the other uses a ticket the caller supplies. Both builders
 * end in requestContactURLInternal, which assembles the query and posts the finished URL on the UI
 * thread.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.analyticsimpl.ContactUrlHelper
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfoForContact
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.exceptions.isFailure
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching2.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.ticket.suspendIssueShortTermTicket
import com.pridalio.android.gamebase.util.runOnUiThread
import com.pridalio.android.gamebase.util2.UrlQueryUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.cancel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * Receives launching info as a BaseLaunchingInfoListener; the webSocket is used only to issue
 * short-term tickets in requestContactURL.
 */
internal class GamebaseContact(private val webSocket: GamebaseWebSocket) : BaseLaunchingInfoListener() {

    /**
     * Both fields stay null until onLaunchingInfoUpdate first runs, so earlier requests fail with
     * error 6911.
     */
    private var csType: String? = null
    private var csUrl: String? = null
    /**
     * True while a contact web view is open or being prepared; openContactInternal sets it and
     * clears it on URL failure or on close.
     */
    val showing = AtomicBoolean(false)

    fun requestContactURL(
        configuration: ContactConfiguration,
        callback: GamebaseDataCallback<String>
    ) {
        Logger.d("GamebaseContact", "requestContactURL($configuration)")
        CoroutineLauncher.launch("GamebaseContact.requestContactURL") {
            val userId = Gamebase.getUserID()
            val params = HashMap<String, String>()
            // When the helper refuses, no ticket is issued and the query carries no ticket,
            // purpose or userId, only the popup flag below.
            if (ContactUrlHelper.isContactRequestAllowed(csType, userId, Gamebase.getAccessToken())) {
                // The purpose given for the ticket is the same string sent as the purpose
                // parameter.
                val requestInfo = ShortTermsTicketRequestInfo(userId, "openContact", 10)
                val (ticket, ticketException) = suspendIssueShortTermTicket(webSocket, requestInfo)
                // A failed ticket is wrapped as error 6912, and the coroutine stops so no URL is
                // built.
                if (ticketException.isFailure()) {
                    Logger.d("GamebaseContact", "CS URL error : $ticketException")
                    runOnUiThread {
                        callback.onCallback(
                            null,
                            GamebaseError.newError(
                                "com.pridalio.android.gamebase.GamebaseContact",
                                6912,
                                ticketException
                            )
                        )
                    }
                    cancel()
                    return@launch
                }
                // Assumes a non-failure result always carries a ticket.
                params["ticket"] = ticket!!
                params["purpose"] = "openContact"
                params["userId"] = userId
            }
            // Sent with or without a ticket, but only on this path; the caller-ticket path never
            // adds it.
            params["attachFileMultiSourcePopup"] = "true"
            requestContactURLInternal(csType, configuration, params) { url, e -> callback.onCallback(url, e) }
        }
    }

    /**
     * Takes ticket, purpose and userId as the caller gives them and issues no ticket, so it needs
     * no coroutine before reaching requestContactURLInternal.
     */
    fun requestContactURLWithTicket(
        configuration: ContactConfiguration,
        shortTermsTicketInfoForContact: ShortTermTicketInfoForContact,
        callback: GamebaseDataCallback<String>
    ) {
        Logger.d("GamebaseContact", "requestContactURL($configuration)")
        val params = HashMap<String, String>()
        params["ticket"] = shortTermsTicketInfoForContact.ticket
        params["purpose"] = shortTermsTicketInfoForContact.purpose
        params["userId"] = shortTermsTicketInfoForContact.userId
        requestContactURLInternal(csType, configuration, params) { url, e -> callback.onCallback(url, e) }
    }

    private fun requestContactURLInternal(
        csType: String?,
        configuration: ContactConfiguration,
        additionalParams: Map<String, String>,
        callback: GamebaseDataCallback<String>
    ) {
        val additionalURL = configuration.additionalURL
        // With base "A" and additionalURL "B" the result is "AB"; a null additionalURL leaves the
        // base unchanged, and a null base stays null.
        val csUrl = if (additionalURL == null || this.csUrl == null) this.csUrl else this.csUrl + additionalURL

        // This error callback runs directly on the calling thread, unlike the success result,
        // which is posted with runOnUiThread.
        if (csUrl.isNullOrEmpty()) {
            val message = "LaunchingInfo is null or the 'Customer Service URL' is not set on Gamebase console."
            Logger.w("GamebaseContact", "CS URL error : $message")
            callback.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseContact",
                    6911,
                    message
                )
            )
        } else {
            CoroutineLauncher.launch("GamebaseContact.requestContactURLInternal") {
                val csParams = ContactUrlHelper.buildContactParams(csType, GamebaseSystemInfo.getInstance(), configuration)

                // Keys from additionalParams, such as ticket, replace the same keys produced by
                // buildContactParams.
                csParams.putAll(additionalParams)

                val additionalParameters = configuration.additionalParameters
                val filteredParams = mutableMapOf<String, String?>()
                // Entries with a null or empty key are dropped, and null or empty values become an
                // empty string before both sides are URL-encoded.
                for ((key, value) in additionalParameters) {
                    if (!key.isNullOrEmpty()) {
                        filteredParams[key] = value
                    }
                }
                val encodedParams = filteredParams.map { (key, value) ->
                    val safeValue = if (value.isNullOrEmpty()) "" else value
                    ContactUrlHelper.encodeUrlComponent(key) to ContactUrlHelper.encodeUrlComponent(safeValue)
                }
                // Added after the ticket parameters, so a caller-supplied key of the same name
                // overrides them.
                csParams.putAll(encodedParams)

                // Applied last, so userName wins over any userName entry in additionalParameters.
                configuration.userName?.let {
                    csParams["userName"] = ContactUrlHelper.encodeUrlComponent(it)
                }

                val query = UrlQueryUtil.buildQueryString(csParams)
                val url = UrlQueryUtil.appendQuery(csUrl, query)

                // The query carries the short-term ticket, so only the base URL is logged
                Logger.d("GamebaseContact", "CS URL : $csUrl")

                val preconnectRequestUrlLength = 7446
                // An overlong URL is only reported; it is still returned unchanged to the caller.
                if (url.length > preconnectRequestUrlLength) {
                    reportGamebaseInternal(
                        "GamebaseContact.requestContactURLInternal",
                        "Request URL is too long.",
                        null,
                        JSONObject().put("URL", url).put("length", url.length)
                    )
                }

                runOnUiThread { callback.onCallback(url, null) }
            }
        }
    }

    /**
     * requestURL decides which builder supplies the URL, so both openContact overloads share the
     * single-view guard and the close handling.
     */
    private fun openContactInternal(
        activity: Activity,
        requestURL: (callback: GamebaseDataCallback<String>) -> Unit,
        onCloseCallback: GamebaseCallback
    ) {
        CoroutineLauncher.launch("GamebaseContact.openContactInternal") {
            // Only the caller that flips the flag from false to true continues; any concurrent
            // caller gets error 6913, and the flag stays owned by the first view.
            if (!showing.compareAndSet(false, true)) {
                val msg =
                    "Gamebase Contact WebView is already shown. Try to make and show it again. The multiple web views are not allowed."
                Logger.w("GamebaseContact", "Close contact view : $msg")
                runOnUiThread {
                    onCloseCallback.onCallback(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseContact",
                            6913,
                            msg
                        )
                    )
                }
                cancel()
                return@launch
            }
            // Turns the callback into a suspending result; requestURL must call back exactly once,
            // because a second resume throws IllegalStateException.
            val (url, requestUrlException) = suspendCoroutine<Pair<String?, GamebaseException?>> { cont ->
                requestURL(object : GamebaseDataCallback<String> {
                    override fun onCallback(data: String?, e: GamebaseException?) {
                        cont.resume(Pair(data, e))
                    }
                })
            }
            if (requestUrlException.isFailure()) {
                // Cleared before notifying, so a caller can retry from inside onCloseCallback.
                showing.set(false)
                Logger.w("GamebaseContact", "Close contact view : $requestUrlException")
                runOnUiThread {
                    onCloseCallback.onCallback(requestUrlException)
                }
                cancel()
                return@launch
            }

            val configuration = GamebaseWebViewConfiguration.Builder().build()
            // Assumes a non-failure result always carries a URL.
            Gamebase.WebView.showWebView(
                activity, url!!, configuration,
                object : GamebaseCallback {
                    override fun onCallback(exception: GamebaseException?) {
                        // Runs on both a normal close and an error, so the next openContact call
                        // can proceed.
                        showing.set(false)
                        Logger.w(
                            "GamebaseContact", "Close contact view" +
                                    if (exception == null) " : succeeded" else " : $exception"
                        )
                        runOnUiThread {
                            onCloseCallback.onCallback(exception)
                        }
                    }
                },
                null,
                null
            )
        }
    }

    /**
     * Each update overwrites both values, including with null, and later requests read whatever
     * was stored last.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        csType = launchingInfo.csType
        csUrl = launchingInfo.csUrl
    }

    fun openContact(
        activity: Activity,
        configuration: ContactConfiguration,
        onCloseCallback: GamebaseCallback
    ) {
        // Builds the URL with a freshly issued ticket when allowed.
        openContactInternal(activity, { requestContactURL(configuration, it) }, onCloseCallback)
    }

    fun openContact(
        activity: Activity,
        configuration: ContactConfiguration,
        shortTermsTicketInfoForContact: ShortTermTicketInfoForContact,
        onCloseCallback: GamebaseCallback
    ) {
        // Builds the URL with the caller's ticket and skips ticket issuing.
        openContactInternal(
            activity,
            { requestContactURLWithTicket(configuration, shortTermsTicketInfoForContact, it) },
            onCloseCallback
        )
    }
}
