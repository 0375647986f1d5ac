/*
 * Groups an issued transfer account's credentials and its expiry terms; either part may be absent,
 * so readers must null-check both.
 */
package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A transfer account: the id and password that move this user to another device, and when they
 * expire.
 */
data class TransferAccountInfo(
    val account: Account?,
    val condition: Condition?
) : ValueObject() {
    data class Account(val id: String?, val password: String?)

    data class Condition(val transferAccountType: String?, val expirationType: String?, val expirationDate: Long)
}
