/*
 * Reads app settings from the manifest's application meta-data or from resources. The generic
 * readers return the value paired with an error; the ConfigValue overloads return Found or
 * NotFound instead. Every failure, whether a missing key or an exception, goes through notFound,
 * which logs when printLog is set and pairs the caller's default with an error built on DOMAIN.
 */
package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

private const val DOMAIN = "com.pridalio.android.gamebase.base.util.ConfigReader"

/**
 * Reads the application meta-data [key] of AndroidManifest.xml.
 * @return the value and null, or [default] and the exception telling why there is none.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getManifestValue(context: Context, key: String, default: T, printLog: Boolean): Pair<T, GamebaseException?> {
    return try {
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        // metaData is null when the application declares no meta-data at all, so that case counts
        // as a missing key too.
        if (metaData == null || !metaData.containsKey(key)) {
            notFound(default, "'$key' is not in the manifest meta-data.", printLog)
        } else {
            // The stored value is returned as is, with no conversion to T.
            Pair(metaData.get(key) as T, null)
        }
    } catch (e: Exception) {
        notFound(default, "Reading '$key' from the manifest failed : ${e.message}", printLog)
    }
}

/**
 * Reads the resource value named [key]: a bool, integer or string, after the type of [default].
 * @return the value and null, or [default] and the exception telling why there is none.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getResourceValue(context: Context, key: String, default: T, printLog: Boolean): Pair<T, GamebaseException?> {
    // The resource type follows the runtime type of default. false gives "bool" and 0 gives
    // "integer"; anything else, a null default included, gives "string".
    val type = when (default) {
        is Boolean -> "bool"
        is Int -> "integer"
        else -> "string"
    }
    return try {
        val id = context.resources.getIdentifier(key, type, context.packageName)
        // getIdentifier returns 0 when the package has no resource of that name and type.
        if (id == 0) {
            notFound(default, "There is no $type resource '$key'.", printLog)
        } else {
            val value: Any = when (type) {
                "bool" -> context.resources.getBoolean(id)
                "integer" -> context.resources.getInteger(id)
                else -> context.resources.getString(id)
            }
            Pair(value as T, null)
        }
    } catch (e: Exception) {
        notFound(default, "Reading resource '$key' failed : ${e.message}", printLog)
    }
}

/**
 * Reads the manifest meta-data named by [key] (a [ConfigValue.Found] holding the name).
 */
fun getManifestValue(context: Context, key: ConfigValue.Found, printLog: Boolean): ConfigValue =
    toConfigValue(getManifestValue<Any?>(context, key.value(), null, printLog).first)

/**
 * Reads the string resource named by [key] (a [ConfigValue.Found] holding the name).
 */
fun getResourceValue(context: Context, key: ConfigValue.Found, printLog: Boolean): ConfigValue =
    toConfigValue(getResourceValue<String?>(context, key.value(), null, printLog).first)

/**
 * The overloads keep only the value and drop the error. A null value becomes NotFound; anything
 * else becomes text, so integer meta-data 5 becomes Found("5").
 */
private fun toConfigValue(value: Any?): ConfigValue =
    if (value == null) ConfigValue.NotFound else ConfigValue.Found(value.toString())

private fun <T> notFound(default: T, message: String, printLog: Boolean): Pair<T, GamebaseException?> {
    if (printLog) Logger.w("ConfigReader", message)
    // The default goes back unchanged beside the error, so callers can always use the first
    // element.
    return Pair(default, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, message))
}
