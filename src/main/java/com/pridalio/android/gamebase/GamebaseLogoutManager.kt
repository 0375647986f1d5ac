/*
 * Turns a failed heartbeat response, or an error with code 3011, into an internal logout and then
 * a Logged Out event. Both public entry points lead to notifyLoggedOut. It logs out through
 * AuthStaticWrapper first, then builds a JSON payload with the message and an optional serialized
 * error. That payload goes to every event handler, a warning log and the internal report.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import org.json.JSONObject

object GamebaseLogoutManager {
    @JvmStatic
    fun notifyLoggedOutByError(error: GamebaseException?) {
        // A null error returns at once, so there is no logout and no event.
        if (error == null) return

        notifyLoggedOut(error.code, error.message, error)
    }

    @JvmStatic
    fun notifyLoggedOutByResponse(response: GamebaseResponse?) {
        // A null response leaves clientError null, but 3011 is still passed, so the logout and
        // event still happen without an error entry in extras.
        val clientError = response?.toGamebaseException(
            "com.pridalio.android.gamebase.GamebaseLogoutManager",
            "heartbeat"
        )
        notifyLoggedOut(3011, null, clientError)
    }

    // Only error code 3011 forces an internal logout and a Logged Out event.
    private fun notifyLoggedOut(code: Int, message: String?, exception: GamebaseException?) {
        when (code) {
            3011 -> {
                // The logout skips token expiry and the identity provider logout, and it is marked
                // as an internal call.
                val option = mapOf(
                    PARAM_SKIP_EXPIRE_GAMEBASE_TOKEN to true,
                    PARAM_SKIP_IDP_LOGOUT to true,
                    PARAM_IS_INTERNAL_CALL to true
                )
                AuthStaticWrapper
                    .logoutWithMap(null, option, GamebaseCore.getInstance().internalReport, null)
            }

            else -> return
        }

        // A null or empty message falls back to the default text for 3011. The response path
        // always passes null, so it always gets this text.
        val errorMessage = message.takeUnless { it.isNullOrEmpty() }
            ?: GamebaseError.newErrorMessage(3011)

        val json = JSONObject()
        val extras = mutableMapOf<String, String>()
        // An exception here is swallowed, so the event is still sent with whatever fields were
        // added before it.
        try {
            json.put("message", errorMessage)
            exception?.let {
                extras[EXTRAS_KEY_ERROR] = it.toJsonString()
            }

            if (extras.isNotEmpty()) {
                // extras is put as a string value, so handlers get escaped JSON text rather than a
                // nested object.
                json.put("extras", JsonUtil.toJSONString(extras))
            }
        } catch (_: Exception) {
        }

        val eventMessage = GamebaseEventMessage("loggedOut", json.toString())

        GamebaseEventHandlerManager.notifyAllHandlers(eventMessage)
        Logger.w(TAG_LOGOUT_MANAGER, "Gamebase Event Handler(Logged Out) : ${exception?.toString() ?: "null"}")
        // The report parses back the same data string the handlers received, and it is skipped
        // when internalReport is null.
        GamebaseCore.getInstance().internalReport?.reportLoggedOut(GamebaseEventLoggedOutData.from(eventMessage.data))
    }

    private const val TAG_LOGOUT_MANAGER = "GamebaseLogoutManager"
    private const val PARAM_SKIP_EXPIRE_GAMEBASE_TOKEN = "skip_expire_gamebase_token"
    private const val PARAM_SKIP_IDP_LOGOUT = "skip_idp_logout"
    private const val PARAM_IS_INTERNAL_CALL = "is_internal_call"
    private const val EXTRAS_KEY_ERROR = "error"
}
