/*
 * Converts dp and sp values to whole pixels and measures the current window or the decor view. The
 * unit conversions delegate to WebViewActivity and round the result. getWindowSize chooses between
 * the window-metrics API and DisplayMetrics according to the running SDK level.
 */
package com.pridalio.android.gamebase.util2

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import com.pridalio.android.gamebase.webview.WebViewActivity
import kotlin.math.roundToInt

object WindowSizeUtil {
    /**
     * The float from WebViewActivity.dpToPx is rounded to the nearest integer, so 2.5 becomes 3.
     */
    @JvmStatic
    fun dpToPixels(dp: Float, context: Context): Int =
        WebViewActivity.dpToPx(dp, context).roundToInt()

    @JvmStatic
    fun dpToPixels(dp: Int, context: Context): Int =
        dpToPixels(dp.toFloat(), context)

    @JvmStatic
    fun spToPixels(sp: Float, context: Context): Int =
        WebViewActivity.spToPx(sp, context).roundToInt()

    @JvmStatic
    fun spToPixels(sp: Int, context: Context): Int =
        spToPixels(sp.toFloat(), context)

    @JvmStatic
    fun getWindowSize(context: Context): Point {
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val size = when {
            // From Android R onward, the system-bar insets are subtracted even when the bars are
            // hidden, because getInsetsIgnoringVisibility is used. For example, bounds of
            // 1080x2400 with an 80-pixel top bar and a 130-pixel bottom bar give 1080x2190.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                // Window bounds without the system bars
                val metrics = windowManager.currentWindowMetrics
                val insets = metrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                metrics.bounds.width() - insets.left - insets.right to
                        metrics.bounds.height() - insets.bottom - insets.top
            }
            else -> DisplayMetrics()
                .also { windowManager.defaultDisplay.getMetrics(it) }
                .let { it.widthPixels to it.heightPixels }
        }
        return Point(size.first, size.second)
    }

    /**
     * The decor view's width and height are read as they are at the moment of the call, so before
     * the first layout pass both are 0.
     */
    @JvmStatic
    fun getDecorViewSize(activity: Activity): Pair<Int, Int> =
        Pair(activity.window.decorView.width, activity.window.decorView.height)
}
