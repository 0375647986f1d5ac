/*
 * Private nested classes mirror the JSON and are filled by ValueObject's JSON reading. Each public
 * accessor walks the optional chain and gives null when any level is missing. The exceptions are
 * getStatus and showTermsFlag, which fall back to a new LaunchingStatus and false.
 */
package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.internal.data.InternalReportStability

/**
 * The answer of the launching api, read from its JSON:
 * {"launching":{"status":{code,message}, "app":{typeCode, idP:{..}, language:{defaultLanguage,
 * deviceLanguage}, customerService:{type,url}, terms:{url, showTermsView}}, "notice":{title, message,
 * url}, "tcgbClient":{stability:{alpha:{..}, beta:{..}, real:{..}}, forceRemoteSettings:{log:{policy,reason}},
 * innerCommonIndicator:{useFlag, optionalPolicies}, encryptionInvalidCharacters:[..],
 * encryptionCheckingKeywords:[..]}}, "tcProduct":{"iap":{appKey}, "push":{appKey}, ..}, "tcIap":{..}}
 */
class LaunchingInfo : ValueObject() {
    /**
     * Null until JSON fills it; every accessor then returns null or its default.
     */
    private var launching: Launching? = null
    /**
     * Keyed by product name, e.g. "iap" or "push"; read by getAppKey.
     */
    private var tcProduct: Map<String, Product>? = null
    /**
     * Kept as raw JSON values and handed out unchanged by iapIdMap.
     */
    private var tcIap: Map<String, Any>? = null

    private class Launching {
        var status: LaunchingStatus? = null
        var app: App? = null
        var notice: NoticeInfo? = null
        var tcgbClient: TcgbClient? = null
    }

    private class App {
        var typeCode: String? = null
        var idP: Map<String, Any>? = null
        var language: Language? = null
        var customerService: CustomerService? = null
        var terms: Terms? = null
    }

    private class Language {
        var defaultLanguage: String? = null
        var deviceLanguage: String? = null
    }

    private class CustomerService {
        var type: String? = null
        var url: String? = null
    }

    private class Terms {
        var url: String? = null
        /**
         * Stays false when the JSON leaves the flag out.
         */
        var showTermsView: Boolean = false
    }

    private class TcgbClient {
        var stability: InternalReportStability? = null
        var forceRemoteSettings: ForceRemoteSettings? = null
        var innerCommonIndicator: InnerCommonIndicator? = null
        var encryptionInvalidCharacters: List<String>? = null
        var encryptionCheckingKeywords: List<String>? = null
    }

    private class Product {
        var appKey: String? = null
    }

    /**
     * A notice shown once at launching.
     */
    class NoticeInfo {
        var title: String? = null
        var message: String? = null
        var url: String? = null
    }

    class ForceRemoteSettings : ValueObject() {
        var log: Log? = null

        class Log {
            var policy: String? = null
            var reason: String? = null
        }
    }

    class InnerCommonIndicator {
        var useFlag: Boolean = false
        var optionalPolicies: List<String> = emptyList()

        /**
         * Reads the same field as useFlag, so both always give the same answer.
         */
        val isUseFlag: Boolean
            get() = useFlag
    }

    /**
     * With no status the caller gets a new LaunchingStatus with code 0 and a null message, never
     * null.
     */
    fun getStatus(): LaunchingStatus = launching?.status ?: LaunchingStatus()

    /**
     * True only for a non-empty message; a notice with just a title or url counts as none.
     */
    fun hasNoticeInfo(): Boolean = !launching?.notice?.message.isNullOrEmpty()

    /**
     * Unlike hasNoticeInfo, this returns the notice even when its message is empty.
     */
    fun getNoticeInfo(): NoticeInfo? = launching?.notice

    /**
     * For example, getAppKey("iap") gives the appKey stored under tcProduct["iap"]; an unknown id
     * gives null.
     */
    fun getAppKey(providerId: String): String? = tcProduct?.get(providerId)?.appKey

    val appTypeCode: String?
        get() = launching?.app?.typeCode

    fun getIdpInfo(): Map<String, Any>? = launching?.app?.idP

    fun getTcgbForceRemoteSettings(): ForceRemoteSettings? = launching?.tcgbClient?.forceRemoteSettings

    /**
     * Internal to the module, unlike the other accessors.
     */
    internal val tcgbStability: InternalReportStability?
        get() = launching?.tcgbClient?.stability

    val tcgbInnerCommonIndicator: InnerCommonIndicator?
        get() = launching?.tcgbClient?.innerCommonIndicator

    val iapIdMap: Map<String, Any>?
        get() = tcIap

    val csType: String?
        get() = launching?.app?.customerService?.type

    val csUrl: String?
        get() = launching?.app?.customerService?.url

    val defaultLanguageCodeFromLaunching: String?
        get() = launching?.app?.language?.defaultLanguage

    val deviceLanguageCodeFromLaunching: String?
        get() = launching?.app?.language?.deviceLanguage

    val termsUrl: String?
        get() = launching?.app?.terms?.url

    /**
     * False when terms or the flag is missing.
     */
    val showTermsFlag: Boolean
        get() = launching?.app?.terms?.showTermsView ?: false

    /**
     * Both lists come back as parsed; null when tcgbClient or the list is absent.
     */
    fun getEncryptionInvalidCharacters(): List<String>? = launching?.tcgbClient?.encryptionInvalidCharacters

    fun getEncryptionCheckingKeywords(): List<String>? = launching?.tcgbClient?.encryptionCheckingKeywords

    /**
     * Prints the object as its JSON text.
     */
    override fun toString(): String = toJsonString()
}
