/*
 * Callback that reports a result code, message, JSON response and GamebaseException in one
 * onResult call.
 */
package com.pridalio.android.gamebase.responsecallback

import com.pridalio.android.gamebase.base.GamebaseException

import org.json.JSONObject

interface ResponseCallback : BaseCallback {
    fun onResult(resultCode: Int, message: String, response: JSONObject, exception: GamebaseException)
}
