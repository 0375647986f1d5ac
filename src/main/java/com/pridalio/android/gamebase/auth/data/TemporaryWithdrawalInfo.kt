package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A pending withdrawal: the account is deleted at gracePeriodDate (epoch ms) unless it is cancelled.
 */
data class TemporaryWithdrawalInfo(val gracePeriodDate: Long) : ValueObject()
