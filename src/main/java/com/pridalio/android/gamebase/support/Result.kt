/*
 * Callers branch with when or is on Failure and Success and read payload. The factories return
 * Result<F, Nothing> or Result<Nothing, S>, which the out variance lets stand for any Result with
 * a matching failure or success type.
 */
package com.pridalio.android.gamebase.support

/**
 * Result type that holds either a failure value ([Failure]) or a success value ([Success]).
 *
 * The type parameters are ordered failure first, then success.
 */
sealed class Result<out F, out S> {
    data class Failure<out F, out S>(val payload: F) : Result<F, S>() {
        companion object FailureFactory {
            fun <F> failure(fail: F): Result<F, Nothing> = Failure(fail)
        }
    }

    data class Success<out F, out S>(val payload: S) : Result<F, S>() {
        companion object SuccessFactory {
            fun <S> success(success: S): Result<Nothing, S> = Success(success)
        }
    }

    /**
     * Same values as FailureFactory and SuccessFactory. Both are data classes, so equality
     * compares the held value.
     */
    companion object ResultFactory {
        fun <F> failure(fail: F): Result<F, Nothing> = Failure(fail)

        fun <S> success(success: S): Result<Nothing, S> = Success(success)
    }
}
