/*
 * Withdrawal contract whose callback overload runs the suspend withdraw through CoroutineLauncher
 * and passes its exception result to the callback.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.support.CoroutineLauncher

/**
 * 회원 탈퇴에 필요한 동작들을 포함하는 Interface
 *
 */
internal interface Withdrawable {

    fun withdraw(userId: String, accessToken: String, callback: GamebaseCallback?) = CoroutineLauncher.launch("Withdrawable.withdraw") {
        // With two arguments this resolves to the suspend overload, not back into this one.
        val exception = withdraw(userId, accessToken)
        // The result is passed as is, even when null; a null callback drops it.
        callback?.onCallback(exception)
    }
    suspend fun withdraw(userId: String, accessToken: String): GamebaseException?
}
