/*
 * Converts between dp and pixels using the display density, names an orientation constant, and
 * reads a JSONArray as longs.
 */
package com.pridalio.android.gamebase.support2

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import org.json.JSONArray

object ConvertUtils {
fun dpToPx(activity: Activity, dp: Int): Float = dp * activity.applicationContext.resources.displayMetrics.density

fun pxToDp(px: Float, context: Context): Int {
    val density: Float = context.resources.displayMetrics.density
    // toInt truncates toward zero, so 7 px at density 2.0 gives 3 dp.
    return (px / density).toInt()
}

/**
 * Every value other than portrait, including undefined, is reported as landscape.
 */
fun orientationName(orientation: Int): String = if (orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape"
}

fun JSONArray.toLongList(): List<Long> {
    return try {
        val list = mutableListOf<Long>()
        for (i in 0 until this.length()) {
            list.add(this.getLong(i))
        }

        return list
    } catch (e: Exception) {
        mutableListOf()
    }
}
