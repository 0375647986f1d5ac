/*
 * Resolves localized strings by loading JSON string sources into containers and picking a value
 * for each key by language code. Initialization hands a source list to loadResource, which reads
 * each source on its own thread, appends the ones that load to containers, loads the merged
 * container, sets isFinishedLoadResource and then applies the chosen display language. Lookups
 * made before that flag is set return the key itself. Launching callbacks, on success and on
 * failure, feed default and device language codes back in, and can replace a display language that
 * the loaded strings lack. waitForInitialization lets callers wait for loading to finish without
 * blocking.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.util.Log
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.json.JsonObject
import com.pridalio.android.gamebase.json.JsonValue
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching2.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.listener.LaunchingFailListener
import com.pridalio.android.gamebase.localization.LocalizedStringContainer
import com.pridalio.android.gamebase.localization.ResourceReader
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.support.LocaleUtil
import java.util.Locale
import kotlin.concurrent.thread
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

class GamebaseLanguage : BaseLaunchingInfoListener(), LaunchingFailListener {

    /**
     * Filled by loadResource in the order of its source list, and handed to the lazily created
     * merged container below.
     */
    internal val containers = mutableListOf<LocalizedStringContainer>()

    companion object {

        const val UNITY_LOCALIZED_JSON_ASSET_PATH = "Gamebase/localizedstring.json"

        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "defaultlocalizedstring.json"

        const val USER_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"

        const val DEFAULT_LANGUAGE_CODE = "en"
    }

    /**
     * Set only at the end of loadResource, after the merged container is loaded;
     * getLocalizedStringValue and waitForInitialization both check it.
     */
    internal var isFinishedLoadResource = false
    /**
     * True when the last assigned display language is absent from the loaded strings, which lets
     * the next launching update replace it. The initializer of displayLanguageCode bypasses the
     * setter, so this stays false until the first assignment.
     */
    private var needUpdateDisplayLanguageByLaunching = false

    var defaultLanguageCodeFromLaunching = DEFAULT_LANGUAGE_CODE

    var deviceLanguageCodeFromLaunching = LocaleUtil.getLanguage()

    /**
     * Every assignment goes through the setter, which checks the new code against the loaded
     * container; initialize assigns it only after loading, so that check runs against the loaded
     * strings.
     */
    var displayLanguageCode = deviceLanguageCodeFromLaunching
        set(value) {
            needUpdateDisplayLanguageByLaunching = false
            if (!gamebaseLocalizedStringContainer.containsLanguage(value)) {
                needUpdateDisplayLanguageByLaunching = true
            }
            field = value
        }

    /**
     * Created on first use over the same containers list; loadResource calls its load only after
     * every source has been appended.
     */
    private val gamebaseLocalizedStringContainer: LocalizedStringContainer by lazy {
        LocalizedStringContainer(containers)
    }

    /**
     * Missing strings fall back to the key itself, so callers always get a non-null string.
     */
    private fun <T> defaultValue(key: T): T {
        return key
    }

    /**
     * Used as the last fallback, after every language code has missed.
     */
    private fun <T> warnAndReport(key: T): T {
        report(
            "GamebaseLanguage.getLocalizedStringValue", "The key '$key' is not exist in $USER_LOCALIZED_JSON_FILE_NAME"
        )
        return defaultValue(key)
    }

    val localizedStringContainer: JsonObject
        get() = gamebaseLocalizedStringContainer

    /**
     * Tries four language codes in order, each lowercased with the root locale: display, device
     * from launching, default from launching, then "en". If the key has none of them, the key
     * itself is returned. For example, with display "ko", device "ja", and values only for "ja"
     * and "en", the "ja" value is returned.
     */
    fun getLocalizedStringValue(localizedStringKey: String): String {
        if (!isFinishedLoadResource) {
            report(
                "GamebaseLanguage.getLocalizedStringValue",
                "GamebaseLanguage.getLocalizedStringValue($localizedStringKey) is called before finishing GamebaseLanguage.loadResource!"
            )
            return defaultValue(localizedStringKey)
        }
        val values: Map<String, String> =
            gamebaseLocalizedStringContainer.getValues(localizedStringKey)
        return values[displayLanguageCode.lowercase(Locale.ROOT)]
            ?: values[deviceLanguageCodeFromLaunching.lowercase(Locale.ROOT)] ?: values[
                defaultLanguageCodeFromLaunching.lowercase(Locale.ROOT)
            ]
            ?: values[DEFAULT_LANGUAGE_CODE.lowercase(Locale.ROOT)] ?: warnAndReport(
                localizedStringKey
            )
    }

    fun getLocalizedStrings(languageCode: String = displayLanguageCode): JsonValue {
        return gamebaseLocalizedStringContainer.getStrings(languageCode)
    }

    fun initialize(context: Context) {
        initialize(context, null)
    }

    fun initialize(context: Context, callback: (() -> Unit)?) {
        initialize(context, deviceLanguageCodeFromLaunching, callback)
    }

    /**
     * The caller's display language is applied only in the load callback, so the setter's
     * container check runs after isFinishedLoadResource is set.
     */
    fun initialize(
        context: Context,
        displayLanguageCode: String = deviceLanguageCodeFromLaunching,
        callback: (() -> Unit)?
    ) {
        // Sources are read in this order: the default file, the Unity asset path, then the user
        // file. Each one that loads is appended to containers in that order.
        val resourceList = mutableListOf<Pair<GamebaseStringSourceType, String>>().apply {
            add(GamebaseStringSourceType.FILE to DEFAULT_LOCALIZED_JSON_FILE_NAME)
            add(GamebaseStringSourceType.ASSET to UNITY_LOCALIZED_JSON_ASSET_PATH)
            add(GamebaseStringSourceType.FILE to USER_LOCALIZED_JSON_FILE_NAME)
        }

        loadResource(context, resourceList) {
            this.displayLanguageCode = displayLanguageCode
            callback?.invoke()
        }
    }

    fun loadResource(
        context: Context,
        resourceList: List<Pair<GamebaseStringSourceType, String>>,
        callback: () -> Unit
    ) {
        // A thread of its own: Gamebase.initialize cancels every CoroutineLauncher job, and a load
        // cancelled before it starts would leave the strings unloaded.
        thread(name = "GamebaseLanguage.loadResource(resourceList)") {
            val originalLogLevel = Logger.getLogLevel()
            // Log level is forced to 2 while reading resources; loadingLogLevel records that value so
            // a change made elsewhere during loading is not overwritten.
            Logger.setLogLevel(Log.VERBOSE)
            val loadingLogLevel = Logger.getLogLevel()
            var fileIndex = 0
            resourceList.forEach {
                val sourceType = it.first
                val path = it.second

                val startTime = System.currentTimeMillis()
                val reader = ResourceReader.getReader(sourceType)
                // A failed read is skipped, so a missing source leaves fewer containers and does
                // not stop the rest of the list.
                val result = reader.loadWithResultFuture(context, path, false)
                if (result.isSuccess()) {
                    containers.add(result.container)
                }
                // fileIndex counts every source, whether it loaded or not, so the logged numbers
                // match positions in resourceList.
                Logger.v(
                    "GamebaseLanguage",
                    "Checked/Loaded localized string container file #${fileIndex++} : " + "${System.currentTimeMillis() - startTime}ms"
                )
            }
            // Restore the log level unless it was changed while loading.
            if (Logger.getLogLevel() == loadingLogLevel) {
                Logger.setLogLevel(originalLogLevel)
            }

            // The flag is raised only after the merged container is loaded, and the callback runs
            // last, on this background thread.
            gamebaseLocalizedStringContainer.load()
            isFinishedLoadResource = true
            callback()
        }
    }

    override fun onGetLaunchingFailed(gbException: GamebaseException) {
        // When parse yields null, neither language code changes.
        val languageByLaunching = LanguageByLaunching.parse(gbException)
        languageByLaunching?.let {
            updateLanguageSettingsByLaunching(it.defaultLanguage, it.deviceLanguage)
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        updateLanguageSettingsByLaunching(
            launchingInfo.defaultLanguageCodeFromLaunching,
            launchingInfo.deviceLanguageCodeFromLaunching
        )
    }

    /**
     * Each code is taken only when it is present. An empty or null default code, or a null or
     * blank device code, is logged as a warning and the previous value is kept.
     */
    private fun updateLanguageSettingsByLaunching(
        defaultLanguageCodeByLaunching: String?,
        deviceLanguageCodeByLaunching: String?
    ) {
        // Update default language code by launching.
        if (defaultLanguageCodeByLaunching.isNullOrEmpty()) {
            val message =
                "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty)."
            Logger.w("GamebaseLanguage", message)
            report("GamebaseLanguage.onLaunchingInfoUpdate", message)
        } else {
            Logger.v(
                "GamebaseLanguage",
                "Default language code is updated to '$defaultLanguageCodeByLaunching' from '$defaultLanguageCodeFromLaunching'."
            )
            this.defaultLanguageCodeFromLaunching = defaultLanguageCodeByLaunching
        }

        // Update device language code by launching.
        if (deviceLanguageCodeByLaunching.isNullOrBlank()) {
            val message =
                "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty)."
            Logger.w("GamebaseLanguage", message)
            report("GamebaseLanguage.onLaunchingInfoUpdate", message)
        } else {
            Logger.v(
                "GamebaseLanguage",
                "Device language code is updated to '$deviceLanguageCodeByLaunching' from '$deviceLanguageCodeFromLaunching'."
            )
            this.deviceLanguageCodeFromLaunching = deviceLanguageCodeByLaunching
        }

        // If display language code from device language is not available, adjust it from launching.
        if (needUpdateDisplayLanguageByLaunching) {
            // The priority of checking adjusted display language.
            // 1. Device language from launching
            // 2. Default language from launching
            // 3. Default language code defined here
            val compareOrder = listOf(
                deviceLanguageCodeFromLaunching,
                defaultLanguageCodeFromLaunching,
                DEFAULT_LANGUAGE_CODE
            )
            // The first candidate present in the loaded strings becomes the display language,
            // which also clears the flag through the setter, and the return ends the method. If no
            // candidate is present, the display language and the flag stay as they were, so a
            // later launching update tries again.
            compareOrder.forEach {
                if (gamebaseLocalizedStringContainer.containsLanguage(it)) {
                    Logger.v(
                        "GamebaseLanguage",
                        "Display language code is updated to '$it' from '$displayLanguageCode'."
                    )
                    displayLanguageCode = it
                    return
                }
            }
        }
    }

    /**
     * Waits 100ms, then checks isFinishedLoadResource every 100ms for up to 2000ms in all.
     * withTimeout ends the wait by throwing, and the finally block runs the callback either way,
     * so the callback runs once whether or not loading finished.
     */
    fun waitForInitialization(callback: () -> Unit) {
        CoroutineLauncher.launch("GamebaseLanguage.waitForInitialization()") {
            try {
                withTimeout(2000L) {
                    delay(100L)
                    while (true) {
                        Logger.v(
                            "GamebaseLanguage",
                            "Wait for 100ms for finishing GamebaseLanguage.initialize()."
                        )
                        if (isFinishedLoadResource) break
                        delay(100L)
                    }
                }
            } finally {
                callback()
            }
        }
    }

}
