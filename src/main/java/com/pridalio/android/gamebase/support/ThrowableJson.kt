package com.pridalio.android.gamebase.support

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

internal object ThrowableJson {

    private const val ERROR_CODE = -1

    /**
     * Converts Throwable to a JSON string.
     * @param throwable Conversion target. null gives an empty JSON object.
     * @return JSON string
     */
    fun toJsonString(throwable: Throwable?): String {
        return toJson(throwable).toString()
    }

    /**
     * Converts Throwable to JSON.
     * @param throwable the throwable to create JSON.
     * @return JSONObject instance
     */
    fun toJson(throwable: Throwable?): JSONObject {
        when (throwable) {
            null -> {
                return JSONObject()
            }
            is GamebaseException -> {
                // GamebaseException supplies its own JSON, and its cause chain is not walked here.
                return throwable.toJson()
            }
            else -> {
                val throwableJson = JSONObject()
                // Class.toString() gives "class " followed by the qualified name.
                throwableJson.put("domain", throwable.javaClass.toString())
                throwableJson.put("code", ERROR_CODE)
                throwableJson.put("message", throwable.message)
                throwable.cause?.let {
                    // A throwable that is its own cause would recurse forever, so that link is
                    // dropped.
                    if (it != throwable) {
                        // Causes nest recursively under "error".
                        throwableJson.put("error", toJson(it))
                    }
                }
                return throwableJson
            }
        }
    }

}
