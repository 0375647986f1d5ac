/*
 * Holds the regex that transfer account passwords must wholly match.
 */
package com.pridalio.android.gamebase.authtransfer

object TransferAccountPatterns {
    const val ACCOUNT_PASSWORD_PATTERN = "[a-zA-Z0-9!@#$%^&*()_+\\-=~]*"
}
