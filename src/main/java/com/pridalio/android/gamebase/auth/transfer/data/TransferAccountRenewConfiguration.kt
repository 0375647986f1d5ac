/*
 * Describes one renewal request. accountId and accountPassword default to null, which suits AUTO,
 * while MANUAL callers supply them.
 */
package com.pridalio.android.gamebase.auth.transfer.data

/**
 * How to renew a transfer account: AUTO makes a new password (and id), MANUAL takes the given ones.
 */
data class TransferAccountRenewConfiguration(
    val renewalModeType: RenewalModeType,
    val renewalTargetType: RenewalTargetType,
    val accountId: String? = null,
    val accountPassword: String? = null
)

enum class RenewalModeType { AUTO, MANUAL }

enum class RenewalTargetType { ID_PASSWORD, PASSWORD }
