package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Gamebase Exception에 담긴 언어 정보를 담고 있습니다.
 */
class LanguageByLaunching private constructor(): ValueObject() {
    companion object Parser {

        /**
         * Key of the exception extra that holds the language JSON.
         */
        private const val ERROR_KEY = "language"

        /**
         * Gamebase Exception에서 {@link LanguageByLaunching}를 불러옵니다.
         * @param exception 값을 담고 있는 Gamebase Exception
         * @return 값을 파싱한 {@link LanguageByLaunching}, 파싱할 수 없다면 null
         */
        fun parse(exception: GamebaseException): LanguageByLaunching? {
            // Any exception from reading or parsing the extra yields null instead of propagating.
            return try {
                ValueObject.fromJson(exception.getExtraString(ERROR_KEY), LanguageByLaunching::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    var defaultLanguage: String? = null

    var deviceLanguage: String? = null
}
