/*
 * Builds the WebView and popup settings used by image notice views and handles the scheme a user
 * taps. The two factories return fixed configurations, and the caller supplies only the size, dim
 * colour, listener and timeout job. completeImageNotice reports a click scheme to the session's
 * event callback and can close the notice. openClickScheme sends http and https links to an in-app
 * web view and any other scheme to an Intent.
 */
package com.pridalio.android.gamebase.imagenotice.support

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.support2.ImageNoticeRegistry
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import kotlinx.coroutines.Job

/**
 * ImageNotice 에서 사용하는 WebView 설정 생성 및 click scheme 처리.
 */
internal class ImageNoticeViewConfigs {

    companion object {

        /**
         * Every call builds a new configuration. It has a transparent background, no navigation
         * bar or back button, is drawn outside the safe area and closes automatically on a custom
         * scheme.
         */
        fun createWebViewConfiguration(): GamebaseWebViewConfiguration {
            return GamebaseWebViewConfiguration
                .newBuilder()
                .setStyle(1)
                .enableAutoCloseByCustomScheme(true)
                .setBackgroundColor(Color.TRANSPARENT)
                .setNavigationBarVisible(false)
                .setBackButtonVisible(false)
                .setRenderOutsideSafeArea(true)
                .build()
        }

        fun createPopupConfiguration(
            webViewWidthDp: Int,
            webViewHeightDp: Int,
            backgroundColor: Int,
            webViewListener: GamebasePopupWebView.WebViewListener,
            webviewTimeoutJob: Job,
        ): WebViewPopupConfiguration {
            // Width and height are in dp. The caller's listener and timeout job are passed through
            // unchanged, and a progress indicator is shown while loading.
            return WebViewPopupConfiguration
                .newBuilder()
                .setCalcRule(1)
                .setWidthDp(webViewWidthDp)
                .setHeightDp(webViewHeightDp)
                .setDimmedBackgroundColor(backgroundColor)
                .setWebViewListener(webViewListener)
                .setCloseOnHttpError(true)  // HTTP 에러시 webview close
                .setCloseOnTouchOutside(true)  // WebView 밖을 터치하면 close
                .setShowProgressOnLoading(true)
                .setCustomTimeoutJob(webviewTimeoutJob)
                .build()
        }

        // clickScheme 을 event 콜백으로 보내고, shouldClose 이면 ImageNotice 를 닫음.
        fun completeImageNotice(
            sessionIndex: Long,
            clickScheme: String,
            shouldClose: Boolean,
            closeImageNotice: (GamebaseException?) -> Unit,
        ) {
            // If the session is no longer registered, the event callback lookup yields null and
            // the click is not reported. Closing still happens when shouldClose is true.
            ImageNoticeRegistry.getEventCallback(sessionIndex)?.onCallback(clickScheme, null)
            if (shouldClose) {
                closeImageNotice(null)
            }
        }

        /**
         * http / https 는 WebView 로 보여주고, 그 외의 scheme 은 Intent 로 실행함.
         */
        fun openClickScheme(activity: Activity, clickScheme: String, logTag: String) {
            val customUri = CustomUri(clickScheme)
            // WebView 로 보여줄 url 인 경우.
            if (customUri.scheme().equals("https", ignoreCase = true) || customUri.scheme().equals("http", ignoreCase = true)) {
                // The scheme check ignores case, so "HTTPS" also opens here. The web view call
                // passes null for all three trailing arguments.
                Gamebase.WebView.showWebView(
                    activity,
                    clickScheme,
                    GamebaseWebViewConfiguration
                        .newBuilder()
                        .setRenderOutsideSafeArea(true)
                        .build(),
                    null,
                    null,
                    null
                )
            } else {
                // Other schemes are parsed with URI_INTENT_SCHEME, so both intent: URIs and plain
                // custom schemes become Intents. A parse failure, or a failure to start an
                // activity, is logged as a warning and otherwise ignored.
                try {
                    val intent: Intent = Intent.parseUri(clickScheme, Intent.URI_INTENT_SCHEME)
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.w(logTag, "Can't start activity : $clickScheme\n" + e.message)
                }
            }
        }
    }
}
