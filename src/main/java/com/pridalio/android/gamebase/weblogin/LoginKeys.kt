/*
 * String keys for web login covering title styling, URLs and session, plus the token, code, error
 * and login URL results.
 */
package com.pridalio.android.gamebase.weblogin

object LoginKeys {
    const val TITLE = "title"
    const val TITLE_BG_COLOR = "titleBgColor"
    const val TITLE_TEXT_COLOR = "titleTextColor"

    const val URL = "url"
    const val SERVICE_CALLBACK_URL = "serviceCallbackUrl"
    const val AUTH_SESSION = "authSession"

    const val ACCESS_TOKEN = "accessToken"
    const val AUTH_CODE = "authCode"
    const val ERROR_JSON_STRING = "errorJsonString"
    const val LOGIN_URL = "loginUrl"
}
