package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.support.Result

/**
 * Temporary Withdrawal에 필요한 동작들을 포함하는 Interface
 *
 */
internal interface TemporaryWithdrawable {

    /**
     * Temporary Withdrawal 설정을하는 메소드
     *
     * @param userId [String] Temporary Withdrawal 설정할 사용자의 Id.
     * @param accessToken [String] Temporary Withdrawal 설정을 위한 사용자의 accessToken.
     * @return 함수 호출 결과 [Result.Success] with [TemporaryWithdrawalInfo]
     * 또는 에러 정보 [Result.Failure] with [GamebaseException].
     */
    suspend fun requestTemporaryWithdrawal(userId: String, accessToken: String): Result<GamebaseException, TemporaryWithdrawalInfo>
    /**
     * Temporary Withdrawal 해제하는 메소드
     *
     * @param userId [String] Temporary Withdrawal을 해제할 사용자의 Id.
     * @param accessToken [String] Temporary Withdrawal을 해제 설정을 위한 사용자의 accessToken.
     * @return 성공 시 null 또는 에러 정보 [GamebaseException].
     */
    suspend fun cancelTemporaryWithdrawal(userId: String, accessToken: String): GamebaseException?

    fun cancelTemporaryWithdrawal(userId: String, accessToken: String, callback: GamebaseCallback?) = CoroutineLauncher.launch("TemporaryWithdrawable.cancelTemporaryWithdrawal") {
        // The callback gets null on success and the exception on failure. A null callback still
        // runs the cancellation and drops the result.
        val exception = cancelTemporaryWithdrawal(userId, accessToken)
        callback?.onCallback(exception)
    }

    /**
     * Success passes the info with a null error. Failure passes null info with the exception. A
     * null callback still sends the request.
     */
    fun requestTemporaryWithdrawal(userId: String, accessToken: String, callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) = CoroutineLauncher.launch("TemporaryWithdrawable.requestTemporaryWithdrawal") {
        when(val result = requestTemporaryWithdrawal(userId, accessToken)) {
            is Result.Success -> callback?.onCallback(result.payload, null)
            is Result.Failure -> callback?.onCallback(null, result.payload)
        }
    }
}
