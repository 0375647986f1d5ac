/*
 * Holds one nullable token string; a new instance starts with it null.
 */
package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The Gamebase access token; kept in preferences for the next token login.
 */
class AuthGamebaseToken : ValueObject() {
    var accessToken: String? = null
}
