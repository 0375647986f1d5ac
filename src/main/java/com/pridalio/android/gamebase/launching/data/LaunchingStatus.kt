/*
 * Mutable so JSON reading can fill it; code stays 0 and message stays null when the answer lacks
 * them.
 */
package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The launching status of the app: a code (2xx: the game may run; others: update required,
 * maintenance, service closed, ...) and a message for the user.
 */
class LaunchingStatus : ValueObject() {
    var code: Int = 0
    var message: String? = null
}
