/*
 * Built only through Builder, since the constructor is private.
 */
package com.pridalio.android.gamebase.observer

/**
 * The ObserverMessage the SDK builds: code and message go into its data.
 */
class ObserverData private constructor(type: String, data: Map<String, Any?>) : ObserverMessage(type, data) {

    class Builder(private val type: String) {
        private val data = HashMap<String, Any?>()

        fun setCode(code: Int): Builder = apply { data["code"] = code }

        /**
         * Uses the same "code" key, so it overwrites any code set before.
         */
        fun setErrorCode(code: Int): Builder = setCode(code)

        fun setMessage(message: String?): Builder = apply { data["message"] = message }

        /**
         * Copies the map, so later setter calls leave built messages unchanged.
         */
        fun build(): ObserverData = ObserverData(type, HashMap(data))
    }
}
