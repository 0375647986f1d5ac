/*
 * Builds the errors for a null parameter and for a missing launching setting, both under DOMAIN.
 */
package com.pridalio.android.gamebase.exceptions

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import org.json.JSONObject

object ExceptionFactory {
    private const val DOMAIN = "com.pridalio.android.gamebase.exceptions.ExceptionFactory"

    @JvmStatic
    fun newNullParameterException(parameterName: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'$parameterName' is null.")

    /**
     * Looks up the dotted [path] in the JSON of [launchingInfo].
     * @return null when it holds a non-empty value, else the exception naming the missing setting.
     */
    @JvmStatic
    fun checkRequiredValue(launchingInfo: Any?, path: String): GamebaseException? {
        // The object is serialized to JSON and walked key by key. Path "a.b" reads a, then b
        // inside it; a missing key or a step that is not an object gives null, as does a null
        // launchingInfo.
        var node: Any? = launchingInfo?.let { JSONObject(JsonUtil.toJSONString(it)) }
        for (key in path.split('.')) {
            node = (node as? JSONObject)?.opt(key)
        }
        // JSONObject.NULL is checked before toString, which would otherwise give the text "null".
        // An empty string also counts as missing.
        if (node == null || node == JSONObject.NULL || node.toString().isEmpty()) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "Launching setting '$path' is missing.")
        }
        return null
    }
}
