/*
 * Adapts the shared member web-view login screen for Apple ID by supplying its own close icon
 * drawable and a LoadingView that chooses its indicator by device memory.
 */
package com.pridalio.android.gamebase.auth.appleid.activity

import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.auth.appleid.loading.LoadingView

class AppleIdWebLoginActivity : MemberWebViewLoginActivity() {

    override fun getCloseIconResId(): Int {
        return R.drawable.appleid_login_close_button
    }

    override fun createLoadingView(): LoadingView {
        return LoadingView()
    }

}
