package com.pridalio.android.gamebase.support

/**
 * Result type that holds either a failure value ([Fail]) or a success value ([Success]).
 *
 * The type parameters are ordered failure first, then success.
 */
sealed class Result2<F, S> {
    data class Fail<F>(val value: F) : Result2<F, Nothing>() {
        companion object FailureFactory {
            fun <F> failure(fail: F): Result2<F, Nothing> = Fail(fail)
        }
    }

    data class Success<S>(val value: S) : Result2<Nothing, S>() {
        companion object SuccessFactory {
            fun <S> success(success: S): Result2<Nothing, S> = Success(success)
        }
    }

    /**
     * Same values as FailureFactory and SuccessFactory. Both are data classes, so equality
     * compares the held value.
     */
    companion object ResultFactory {
        fun <F> failure(fail: F): Result2<F, Nothing> = Fail(fail)

        fun <S> success(success: S): Result2<Nothing, S> = Success(success)
    }
}
