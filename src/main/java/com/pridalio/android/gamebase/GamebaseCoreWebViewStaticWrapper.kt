/*
 * Opens and closes web content through the appLifecycle object on GamebaseCore, as static
 * functions. The three show functions chain together: showWebView fixes the back-press action to
 * GO_BACK_OR_CLOSE, showWebViewWithBackPress adds a null popup configuration, and only
 * showWebViewWithPopup validates the arguments, caches the activity and calls appLifecycle. A null
 * activity stops closeWebView, openWebBrowser and the show chain, and a null url stops
 * openWebBrowser and the show chain; only the show chain also reports this through a callback.
 * When appLifecycle is null, the safe calls skip the work silently.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.webkit.WebView
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

class GamebaseCoreWebViewStaticWrapper {
    companion object {

        @JvmStatic
        @GamebaseCore.PublicApi
        fun closeWebView(activity: Activity?) { // 실행중인 webView를 닫는다.
            // The check runs before cacheActivity, so a null never replaces the cached activity.
            // Only a warning is logged because this function has no callback.
            if (activity == null) {
                Logger.w(GamebaseCoreWebViewStaticWrapper::class.java.simpleName, "closeWebView() : activity should not be null!")
                return
            }

            GamebaseCore.getInstance().cacheActivity(activity)

            val appLifecycle = GamebaseCore.getInstance().appLifecycle

            // If appLifecycle is null, the activity has still been cached but no web view is
            // closed.
            appLifecycle?.closeWebView(activity)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        fun openWebBrowser(activity: Activity?, url: String?) { // 외부 브라우저를 사용해 웹페이지 진입
            // url is checked before activity, so when both are null only the url warning is
            // logged.
            if (url == null) {
                Logger.w(GamebaseCoreWebViewStaticWrapper::class.java.simpleName, "openWebBrowser() : url should not be null!")
                return
            }

            if (activity == null) {
                Logger.w(GamebaseCoreWebViewStaticWrapper::class.java.simpleName, "openWebBrowser() : activity should not be null!")
                return
            }

            GamebaseCore.getInstance().cacheActivity(activity)

            val appLifecycle = GamebaseCore.getInstance().appLifecycle

            appLifecycle?.openWebBrowser(activity, url)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        fun showWebView(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            callback: GamebaseCallback? = null,
            schemeList: List<String>? = null,
            schemeCallback: GamebaseDataCallback<String?>? = null,
        ) { // 웹 페이지를 실행(기본 뒤로 가기 정책 적용)
            // For example, showWebView(activity, url) ends up in showWebViewWithPopup with a null
            // configuration, a null popupConfiguration, GO_BACK_OR_CLOSE, no callback and no
            // schemes.
            showWebViewWithBackPress(
                activity,
                url,
                configuration,
                BackPressAction.GO_BACK_OR_CLOSE,
                callback,
                schemeList,
                schemeCallback,
            )
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        fun showWebViewWithBackPress(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
            callback: GamebaseCallback? = null,
            schemeList: List<String>? = null,
            schemeCallback: GamebaseDataCallback<String?>? = null,
        ) { // 웹 페이지를 실행(뒤로 가기 정책 명시)
            // The fourth argument is the popup configuration, fixed to null here; using any other
            // value requires calling showWebViewWithPopup directly.
            showWebViewWithPopup(activity, url, configuration, null, backPressAction, callback, schemeList, schemeCallback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        fun showWebViewWithPopup(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            popupConfiguration: WebViewPopupConfiguration? = null,
            backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
            callback: GamebaseCallback? = null,
            schemeList: List<String>? = null,
            schemeCallback: GamebaseDataCallback<String?>? = null,
        ) { // 웹 페이지를 실행(웹페이지 팝업 실행 설정과 뒤로가기 정책 적용)
            // url is tested first, so when both url and activity are null the callback receives
            // the 7001 error and not the one with code 3.
            if (url == null) {
                val errorMessage = "showWebView() : url should not be null!"

                Logger.w(GamebaseCoreWebViewStaticWrapper::class.java.simpleName, errorMessage)

                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        GamebaseCoreWebViewStaticWrapper::class.java.name,
                        7001,
                        errorMessage,
                        IllegalArgumentException("url is null"),
                    ),
                )

                return
            }

            if (activity == null) {
                val errorMessage = "showWebView() : activity should not be null!"

                Logger.w(GamebaseCoreWebViewStaticWrapper::class.java.simpleName, errorMessage)

                // The error carries code 3 and wraps an IllegalArgumentException; a null callback
                // means the problem is only logged.
                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        GamebaseCoreWebViewStaticWrapper::class.java.name,
                        3,
                        errorMessage,
                        IllegalArgumentException("activity is null"),
                    ),
                )

                return
            }

            // This is reached only when both url and activity are non-null, and the caching
            // happens before the appLifecycle lookup.
            GamebaseCore.getInstance().cacheActivity(activity)

            val appLifecycle = GamebaseCore.getInstance().appLifecycle

            // If appLifecycle is null, nothing runs and callback is never invoked, unlike the
            // null-argument paths above.
            appLifecycle?.showWebView(
                activity,
                url,
                configuration,
                popupConfiguration,
                backPressAction,
                callback,
                schemeList,
                schemeCallback,
            )
        }

        @JvmStatic
        fun showWebViewInView(webView: WebView?, url: String?) { // 웹 페이지를 전달받은 WebView에서 실행
            // There is no null check and no cacheActivity here: webView and url go to appLifecycle
            // as given, and nothing happens when appLifecycle is null.
            val appLifecycle = GamebaseCore.getInstance().appLifecycle

            appLifecycle?.showWebViewInView(webView, url)
        }
    }
}
