/*
 * Holds one log record as a string-keyed map plus an optional map of user fields, built either
 * from a LogRecord or through Builder, which supplies defaults and checks required values in
 * build(). Both constructors fill the same five keys, and the typed getters cast values back out
 * by those keys. toString renders everything as indented JSON and falls back to the default string
 * when JSON building fails.
 */
package com.pridalio.android.gamebase.toastlogger.data

import logger.LogRecord
import logger.Priority
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.exceptions.Validator
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class LogEntry {
    /**
     * Keys are logType, logLevel, body, createTime and transactionID; each typed getter casts by
     * one of these names, so a renamed key must change in its getter too.
     */
    private val mData: MutableMap<String, Any?> = HashMap<String, Any?>()
    private var mUserField: MutableMap<String, Any>? = null

    constructor(log: LogRecord) {
        mData.put("logType", log.logType)
        mData.put("logLevel", log.logLevel.toGbLogLevel())
        mData.put("body", log.body)
        // createTime is the moment this entry is constructed, not a time taken from the record or
        // builder.
        mData.put("createTime", System.currentTimeMillis())
        mData.put("transactionID", log.transactionId)

        mUserField = log.userFields
    }

    private constructor(builder: Builder) {
        mData.put("logType", builder.mLogType)
        mData.put("logLevel", builder.mLogLevel)
        mData.put("body", builder.mLogMessage)
        mData.put("createTime", System.currentTimeMillis())
        mData.put("transactionID", builder.mTransactionId)

        mUserField = builder.mUserField
    }

    /**
     * Returns the live map, so changes made by callers alter this entry.
     */
    internal val allData: MutableMap<String, Any?>
        get() = this.mData

    internal fun getData(key: String): Any? {
        return this.mData.get(key)
    }

    val createTime: Long
        get() = this.mData.get("createTime") as Long

    val logLevel: LogLevel
        get() = this.mData.get("logLevel") as LogLevel

    val logMessage: String
        get() = this.mData.get("body") as String

    val logType: String
        get() = this.mData.get("logType") as String

    val transactionId: String
        get() = this.mData.get("transactionID") as String

    /**
     * Returns null when no user fields exist yet or the name is null.
     */
    fun getUserField(name: String?): Any? {
        if (this.mUserField == null || name == null) {
            return null
        }
        return this.mUserField!![name]
    }

    val userFields: MutableMap<String, Any>?
        get() = this.mUserField

    /**
     * A null key or value is ignored; the map is created on the first accepted field, and a
     * repeated key overwrites the earlier value.
     */
    fun setUserField(key: String?, value: Any?) {
        if (key != null && value != null) {
            if (this.mUserField == null) {
                this.mUserField = HashMap<String, Any>()
            }

            this.mUserField!!.put(key, value)
        }
    }

    /**
     * A null or empty map changes nothing; keys already present are overwritten by putAll.
     */
    fun setUserFields(userField: Map<String, Any>?) {
        if (userField != null && !userField.isEmpty()) {
            if (this.mUserField == null) {
                this.mUserField = HashMap<String, Any>()
            }

            this.mUserField!!.putAll(userField)
        }
    }

    override fun toString(): String {
        try {
            var jsonUserFields: JSONObject? = null
            if (this.mUserField != null) {
                jsonUserFields = JsonUtil.toJSONObject(this.mUserField) as JSONObject
            }

            // mData holds a LogLevel object, so putOpt replaces it with its name; putOpt skips
            // null, so userFields is left out when there are none.
            return JSONObject(this.mData).putOpt("logLevel", this.logLevel.name)
                    .putOpt("userFields", jsonUserFields)
                    .toString(2)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return super.toString()
    }

    /**
     * Defaults are type NORMAL, the level converted from Priority.NONE, a fresh random UUID as
     * transaction id and an empty message.
     */
    class Builder {
        /**
         * The fields are public vars, so they can be assigned directly without the filtering done
         * by the setters.
         */
        var mLogType: String? = "NORMAL"

        var mLogLevel: LogLevel? = Priority.NONE.toGbLogLevel()

        var mTransactionId: String? = UUID.randomUUID().toString()

        var mLogMessage: String? = ""
        var mUserField: MutableMap<String, Any>? = null

        /**
         * Null or empty input keeps the current value instead of clearing it.
         */
        fun setLogType(logType: String?): Builder {
            if (logType != null && !logType.isEmpty()) {
                this.mLogType = logType
            }

            return this
        }

        fun setLogLevel(logLevel: LogLevel?): Builder {
            if (logLevel != null) {
                this.mLogLevel = logLevel
            }

            return this
        }

        fun setTransactionId(transactionId: String?): Builder {
            if (transactionId != null && !transactionId.isEmpty()) {
                this.mTransactionId = transactionId
            }

            return this
        }

        fun setLogMessage(logMessage: String?): Builder {
            if (logMessage != null) {
                this.mLogMessage = logMessage
            }

            return this
        }

        fun setUserField(key: String?, value: Any?): Builder {
            if (key != null && value != null) {
                if (this.mUserField == null) {
                    this.mUserField = HashMap<String, Any>()
                }

                this.mUserField!!.put(key, value)
            }

            return this
        }

        fun setUserFields(userField: Map<String, Any>?): Builder {
            if (userField != null && !userField.isEmpty()) {
                if (this.mUserField == null) {
                    this.mUserField = HashMap<String, Any>()
                }

                this.mUserField!!.putAll(userField)
            }

            return this
        }

        /**
         * Each check covers a field that may have been set directly; through the setters alone the
         * defaults stay non-empty.
         */
        fun build(): LogEntry {
            Validator.checkNotEmpty(this.mLogType, "Log type cannot be null or empty.")
            Validator.checkNotNull(this.mLogLevel, "Log level cannot be null.")
            Validator.checkNotNull(this.mLogMessage, "Log message cannot be null.")
            Validator.checkNotEmpty(this.mTransactionId, "Log transaction id cannot be null or empty.")
            return LogEntry(this)
        }
    }

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
