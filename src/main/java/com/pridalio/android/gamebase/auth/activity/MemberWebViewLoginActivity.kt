/*
 * Hosts the login page in a WebView with a close button above it, and shows a loading overlay
 * while pages load. Navigation to the callback URL is caught before it loads, its query values are
 * copied into the result Intent, and the activity finishes with RESULT_OK for
 * MemberWebViewLoginBase to read. Subclasses may change the close icon and the overlay.
 */
package com.pridalio.android.gamebase.auth.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import com.pridalio.android.gamebase.loading.LoadingOverlay
import com.pridalio.android.gamebase.weblogin.LoginKeys

/**
 * Shows the member web-login page (Intent extra LoginKeys.URL) in a WebView. When the page
 * redirects to LoginKeys.SERVICE_CALLBACK_URL, the query values accessToken, authCode and
 * errorJsonString become this activity's result; the close button cancels.
 */
open class MemberWebViewLoginActivity : Activity() {
    private var loadingView: LoadingOverlay? = null

    open fun getCloseIconResId(): Int = android.R.drawable.ic_menu_close_clear_cancel

    open fun createLoadingView(): LoadingOverlay = LoadingOverlay()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra this is empty and no URL is caught, so only the close button or back
        // can end the page.
        val callbackUrl = intent.getStringExtra(LoginKeys.SERVICE_CALLBACK_URL) ?: ""
        val loading = createLoadingView().also { loadingView = it }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (callbackUrl.isEmpty() || !url.startsWith(callbackUrl)) return false
                finishWithRedirect(Uri.parse(url))
                // Returning true stops the WebView from loading the callback URL itself.
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                loading.showPlain(this@MemberWebViewLoginActivity)
            }

            override fun onPageFinished(view: WebView, url: String) {
                loading.hide()
            }
        }
        val close = ImageButton(this).apply {
            setImageResource(getCloseIconResId())
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener { finishWithResult(RESULT_CANCELED, null) }
        }
        // The button is added after the WebView, so it sits on top of it in the FrameLayout, in
        // the top-end corner.
        setContentView(FrameLayout(this).apply {
            addView(webView)
            addView(close, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP
            ))
        })
        // A missing URL loads a blank page rather than failing.
        webView.loadUrl(intent.getStringExtra(LoginKeys.URL) ?: "about:blank")
    }

    private fun finishWithRedirect(uri: Uri) {
        val data = Intent()
        // Only keys present in the query are copied. With none present, the result is RESULT_OK
        // with no values, which MemberWebViewLoginBase treats as a cancel.
        for (key in listOf(LoginKeys.ACCESS_TOKEN, LoginKeys.AUTH_CODE, LoginKeys.ERROR_JSON_STRING)) {
            uri.getQueryParameter(key)?.let { data.putExtra(key, it) }
        }
        finishWithResult(RESULT_OK, data)
    }

    private fun finishWithResult(resultCode: Int, data: Intent?) {
        // Hides the overlay before finishing, since a page may still be loading.
        loadingView?.hide()
        setResult(resultCode, data)
        finish()
    }
}
