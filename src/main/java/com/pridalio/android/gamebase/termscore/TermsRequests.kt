/*
 * Each call checks its inputs in a fixed order, module first, and on the first absent one answers
 * the callback with an error and returns without touching GamebaseTerms. Otherwise the result and
 * error from GamebaseTerms are relayed unchanged, and a null callback simply drops them.
 */
package com.pridalio.android.gamebase.termscore

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.terms.GamebaseTerms
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration

/**
 * Hands the public terms calls to GamebaseTerms. A missing module answers with code 1, a missing
 * activity or configuration with code 3.
 */
object TermsRequests {
    private const val DOMAIN = "com.pridalio.android.gamebase.termscore.TermsRequests"

    /**
     * Needs no activity; only the module is checked.
     */
    fun queryTerms(terms: GamebaseTerms?, callback: GamebaseDataCallback<GamebaseQueryTermsResult?>?) {
        if (terms == null) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "terms is null"))
            return
        }
        // The lambda adapts the GamebaseTerms callback to the caller's and skips the call when the
        // callback is null.
        terms.queryTerms { result, e -> callback?.onCallback(result, e) }
    }

    fun openTerms(
        terms: GamebaseTerms?,
        activity: Activity?,
        configuration: GamebaseTermsConfiguration?,
        callback: GamebaseDataCallback<GamebaseDataContainer?>?,
    ) {
        if (terms == null) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "terms is null"))
            return
        }
        if (activity == null) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "activity should not be null"))
            return
        }
        // A null configuration is passed on as is, since only the activity is required here.
        terms.showTermsView(activity, configuration) { result, e -> callback?.onCallback(result, e) }
    }

    fun updateTerms(terms: GamebaseTerms?, configuration: GamebaseUpdateTermsConfiguration?, callback: GamebaseCallback?) {
        if (terms == null) {
            callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "terms is null"))
            return
        }
        if (configuration == null) {
            callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "configuration should not be null"))
            return
        }
        // The configuration is unpacked into its three fields, and the caller's callback goes
        // through directly, unwrapped.
        terms.updateTerms(configuration.termsSeq, configuration.termsVersion, configuration.contents, callback)
    }

    /** True when launching no longer asks for the terms to be shown. */
    fun isTermsAgreed(terms: GamebaseTerms?): Boolean = terms != null && !terms.isTermsRequired
}
