/*
 * Extends BaseCallback so it can be kept with the SDK's other listeners. onResult returns the
 * sequence, version and payload that failed, with a non-null error.
 */
package com.pridalio.android.gamebase.termslistener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.responsecallback.BaseCallback
import org.json.JSONObject

/**
 * Told when a terms agreement kept from before login could not be sent to the server.
 */
interface TermsUpdateListener : BaseCallback {
    fun onResult(termsSeq: Int, version: String, payload: JSONObject, e: GamebaseException)
}
