/*
 * Holds the size, background, close-button, loading and timeout settings for a popup web view as
 * read-only properties. Because the constructor is private, the Builder is the only way to create
 * an instance. Callers get a Builder from newBuilder() and chain setters, each of which overwrites
 * one pending value and returns the same Builder. They finish with build(), which passes every
 * pending value to the constructor in order.
 */
package com.pridalio.android.gamebase.webview

import android.graphics.Color
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.ValueObject

import kotlinx.coroutines.Job

/**
 * Every property is fixed at build time. The listener and the timeout Job are held as the same
 * references the Builder was given, so their owner still shares those objects.
 */
class WebViewPopupConfiguration private constructor(
    val calcRule: Int,
    val widthRatio: Float,
    val heightRatio: Float,
    val widthDp: Int,
    val heightDp: Int,
    val webViewListener: GamebasePopupWebView.WebViewListener?,

    val dimmedBackgroundColor: Int,
    val floatingCloseButtonEnabled: Boolean,
    val floatingCloseButtonImageResource: Int,
    val floatingCloseButtonPosition: WebViewPopupFloatingCloseButtonPosition,
    val floatingCloseButtonSizeDp: Int,
    val floatingCloseButtonOffsetDp: Int,

    val closeOnHttpError: Boolean,
    val closeOnTouchOutside: Boolean,

    val showProgressOnLoading: Boolean,

    val customTimeoutJob: Job?,
) : ValueObject() {

    @Keep
    class Builder {
        /**
         * Defaults to 0, and build() passes it through unchanged.
         */
        private var calcRule: Int = 0

        /**
         * Both ratios default to 1.0f and are not range-checked, so zero, negative or
         * greater-than-one values reach the configuration as given.
         */
        private var widthRatio: Float = 1.0f
        private var heightRatio: Float = 1.0f

        /**
         * MATCH_PARENT is -1, so an unset width or height arrives as -1 rather than as a positive
         * dp count.
         */
        private var widthDp: Int = ViewGroup.LayoutParams.MATCH_PARENT
        private var heightDp: Int = ViewGroup.LayoutParams.MATCH_PARENT
        /**
         * Parsed once per Builder from an ARGB hex string. Any Int passed to
         * setDimmedBackgroundColor replaces it.
         */
        private var dimmedBackgroundColor: Int = Color.parseColor("#80000000") // 50%

        private var floatingCloseButtonEnabled: Boolean = false
        /**
         * The default image is a library drawable.
         */
        private var floatingCloseButtonImageResource: Int = R.drawable.gamebase_community_close_button_image
        private var floatingCloseButtonPosition: WebViewPopupFloatingCloseButtonPosition = WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT
        /**
         * Size and offset both default to 0 dp.
         */
        private var floatingCloseButtonSizeDp: Int = 0
        private var floatingCloseButtonOffsetDp: Int = 0

        private var closeOnHttpError: Boolean = false
        private var closeOnTouchOutside: Boolean = false

        private var webViewListener: GamebasePopupWebView.WebViewListener? = null

        /**
         * This is the only Boolean that starts as true; the floating close button and both
         * close-on flags start as false.
         */
        private var showProgressOnLoading: Boolean = true

        /**
         * Stays null unless a Job is supplied. The Builder neither starts nor cancels it.
         */
        private var customTimeoutJob: Job? = null

        /**
         * Arguments are positional and must follow the constructor's order; swapping same-typed
         * neighbours such as widthDp and heightDp would still compile. The Builder stays usable
         * afterwards, so a second build() yields another instance from the current values.
         */
        fun build(): WebViewPopupConfiguration {
            return WebViewPopupConfiguration(
                calcRule, widthRatio, heightRatio, widthDp, heightDp,
                webViewListener, dimmedBackgroundColor,
                floatingCloseButtonEnabled, floatingCloseButtonImageResource, floatingCloseButtonPosition,
                floatingCloseButtonSizeDp, floatingCloseButtonOffsetDp,
                closeOnHttpError, closeOnTouchOutside,
                showProgressOnLoading, customTimeoutJob,
            )
        }

        fun setCalcRule(calcRule: Int): Builder {
            this.calcRule = calcRule
            return this
        }

        fun setWidthRatio(widthRatio: Float): Builder {
            this.widthRatio = widthRatio
            return this
        }

        fun setHeightRatio(heightRatio: Float): Builder {
            this.heightRatio = heightRatio
            return this
        }

        fun setWidthDp(widthDp: Int): Builder {
            this.widthDp = widthDp
            return this
        }

        fun setHeightDp(heightDp: Int): Builder {
            this.heightDp = heightDp
            return this
        }

        fun setDimmedBackgroundColor(dimmedBackgroundColor: Int): Builder {
            this.dimmedBackgroundColor = dimmedBackgroundColor
            return this
        }

        /**
         * Although named enable, it takes a Boolean, so passing false turns the button back off.
         */
        fun enableFloatingCloseButton(floatingCloseButtonEnabled: Boolean): Builder {
            this.floatingCloseButtonEnabled = floatingCloseButtonEnabled
            return this
        }

        fun setFloatingCloseButtonImageResource(@DrawableRes floatingCloseButtonImageResource: Int): Builder {
            this.floatingCloseButtonImageResource = floatingCloseButtonImageResource
            return this
        }

        fun setFloatingCloseButtonPosition(floatingCloseButtonPosition: WebViewPopupFloatingCloseButtonPosition): Builder {
            this.floatingCloseButtonPosition = floatingCloseButtonPosition
            return this
        }

        fun setFloatingCloseButtonSizeDp(floatingCloseButtonSizeDp: Int): Builder {
            this.floatingCloseButtonSizeDp = floatingCloseButtonSizeDp
            return this
        }

        fun setFloatingCloseButtonOffsetDp(floatingCloseButtonOffsetDp: Int): Builder {
            this.floatingCloseButtonOffsetDp = floatingCloseButtonOffsetDp
            return this
        }

        fun setCloseOnHttpError(closeOnHttpError: Boolean): Builder {
            this.closeOnHttpError = closeOnHttpError
            return this
        }

        fun setCloseOnTouchOutside(closeOnTouchOutside: Boolean): Builder {
            this.closeOnTouchOutside = closeOnTouchOutside
            return this
        }

        fun setShowProgressOnLoading(showProgressOnLoading: Boolean): Builder {
            this.showProgressOnLoading = showProgressOnLoading
            return this
        }

        /**
         * Accepts null, which clears a listener set earlier.
         */
        fun setWebViewListener(webViewListener: GamebasePopupWebView.WebViewListener?): Builder {
            this.webViewListener = webViewListener
            return this
        }

        fun setCustomTimeoutJob(customTimeoutJob: Job?): Builder {
            this.customTimeoutJob = customTimeoutJob
            return this
        }
    }

    companion object {
        @Keep
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
