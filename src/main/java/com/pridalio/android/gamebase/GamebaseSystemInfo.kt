/*
 * Singleton, reached through getInstance, that serves app, device, SIM and language values to the
 * SDK. initialize stores the application context and language, setConfiguration stores the
 * configuration and its store code, and the getters read these at call time, giving empty strings
 * or null before they are set. getServerUrlList holds at most one entry, the configured url when
 * it is not empty. Setting storeCode notifies every registered listener, even when the value is
 * unchanged.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import version.SdkVersion

/**
 * What the SDK knows of the app, the device and the SIM: values from the configuration, from
 * Android's telephony and locale, and the display language of [GamebaseLanguage]. Works without a
 * context too (its device values are then null).
 */
class GamebaseSystemInfo private constructor() {

    /**
     * Told when the store code changes.
     */
    fun interface OnSystemInfoListener {
        fun onStoreCodeChanged(storeCode: String?)
    }

    private var context: Context? = null
    private var configuration: GamebaseConfiguration? = null
    /**
     * The set ignores a listener added twice and lets the notify loop run while listeners are
     * added or removed on another thread.
     */
    private val listeners = CopyOnWriteArraySet<OnSystemInfoListener>()

    /**
     * Reading it before initialize throws; displayLanguageCode checks isInitialized to avoid that.
     */
    lateinit var gamebaseLanguage: GamebaseLanguage
        private set

    /** The debug flag of SettingStaticWrapper. */
    var isEnabled = false

    var storeCode: String? = null
        set(value) {
            // The field is set before listeners run, so a listener reading storeCode sees the new
            // value.
            field = value
            listeners.forEach { it.onStoreCodeChanged(value) }
        }

    fun initialize(context: Context, language: GamebaseLanguage) {
        // Keeps the application context so no activity is held.
        this.context = context.applicationContext
        this.gamebaseLanguage = language
    }

    fun setConfiguration(configuration: GamebaseConfiguration) {
        this.configuration = configuration
        // Goes through the storeCode setter, so listeners hear the configured code.
        storeCode = configuration.storeCode
    }

    /**
     * The Gamebase server urls: the configured one; no other address is known.
     */
    fun getServerUrlList(): List<String> = listOfNotNull(configuration?.serverUrl?.takeIf { it.isNotEmpty() })

    fun addOnSystemInfoListener(listener: OnSystemInfoListener?) {
        listener?.let { listeners.add(it) }
    }

    fun removeAllOnSystemInfoListener() {
        listeners.clear()
    }

    /**
     * Empty string before setConfiguration, while appVersion gives null instead.
     */
    val appId: String
        get() = configuration?.appId ?: ""

    val appVersion: String?
        get() = configuration?.appVersion

    val serverApiVersion: String
        get() = configuration?.serverApiVersion ?: ""

    @get:JvmName("getSDKVersion")
    val sdkVersion: String
        get() = SdkVersion.VERSION

    val osCodeForGamebaseServer: String
        get() = "AOS"

    val osVersion: String
        get() = Build.VERSION.RELEASE ?: ""

    val deviceModel: String
        get() = Build.MODEL ?: ""

    val deviceLanguageCode: String?
        get() = Locale.getDefault().language

    /**
     * Uses the device locale's language until initialize sets gamebaseLanguage.
     */
    val displayLanguageCode: String
        get() = if (::gamebaseLanguage.isInitialized) gamebaseLanguage.displayLanguageCode else Locale.getDefault().language

    /**
     * Uppercased in the root locale so the result does not vary with the device language.
     */
    val countryCodeOfDevice: String
        get() = Locale.getDefault().country.uppercase(Locale.ROOT)

    /**
     * Empty with no context or no SIM country; "us" becomes "US".
     */
    val countryCodeOfUSIM: String
        get() = telephony()?.simCountryIso?.uppercase(Locale.ROOT) ?: ""

    /** The SIM's country, else the device's. */
    val countryCode: String?
        get() = countryCodeOfUSIM.takeIf { it.isNotEmpty() } ?: countryCodeOfDevice

    /** MCC and MNC of the SIM's operator. */
    val carrierCode: String?
        get() = telephony()?.simOperator

    val carrierName: String?
        get() = telephony()?.simOperatorName

    /**
     * Null until initialize gives a context, or when the service is not a TelephonyManager; the
     * SIM getters then give null or an empty string.
     */
    private fun telephony(): TelephonyManager? =
        context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    companion object {
        /**
         * Created eagerly with the class, so getInstance needs no locking.
         */
        private val instance = GamebaseSystemInfo()

        @JvmStatic
        fun getInstance(): GamebaseSystemInfo = instance
    }
}
