package com.pridalio.android.gamebase.exceptions

import com.pridalio.android.gamebase.base.GamebaseException
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

// Gamebase의 결과 code에 대한 성공, 실패, 재시도 등이 필요한지에 대한 여부를 알기위한 함수들
@OptIn(ExperimentalContracts::class)
internal object GamebaseErrors {

/**
 * 재시도가 필요한 결과인지에 대한 여부를 확인
 *
 * @param exception Gamebase에서 사용하는 예외 객체
 */
@JvmStatic
fun isRetryableError(exception: GamebaseException?): Boolean {
    // A null exception is never retryable; only codes 3001 and 4002 are.
    return if (exception == null) {
        false
    } else exception.code == 3001 || exception.code == 4002
}

/**
 * 어떤 이유로 사용자가 특정 기능을 사용할 수 없는 상태인지에 대한 여부를 확인
 *
 * @param exception Gamebase에서 사용하는 예외 객체
 */
@JvmStatic
fun isBlockingError(exception: GamebaseException?): Boolean {
    // A null exception is never blocking; only the four listed codes are.
    return if (exception == null) {
        false
    } else exception.code == 6048 || exception.code == 3009 || exception.code == 4201 || exception.code == 5101
}

/**
 * Gamebase에서 발생한 오류에 해당하는 Exception 객체에 대해, 실패 처리해야 하는지를 알기위한 메소드
 *
 * @param exception Gamebase에서 발생하는 Exception 객체
 * @return code가 0 이 아니면 true
 */
@JvmStatic
fun isFailure(exception: GamebaseException?): Boolean {
    contract { returns(true) implies (exception != null) }
    // The exact negation of isSuccess, so any nonzero code, retryable ones included, is a failure.
    return !isSuccess(exception)
}

/**
 * Gamebase에서 발생한 Exception 객체에 대해, 성공 처리해야 하는지를 알기위한 메소드
 *
 * @param exception
 * Gamebase에서 발생하는 Exception 객체
 * @return code가 0 이거나 null 이면 true
 */
@JvmStatic
fun isSuccess(exception: GamebaseException?): Boolean {
    // Null counts as success, so isFailure(null) is false.
    return if (exception == null) {
        true
    } else exception.code == 0
}
}

internal fun GamebaseException?.isFailure(): Boolean = GamebaseErrors.isFailure(this)
