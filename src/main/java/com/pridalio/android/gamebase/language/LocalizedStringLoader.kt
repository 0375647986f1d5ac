/*
 * Wraps an abstract string-loading method, supplied by subclasses, in three ways of calling it.
 * The blocking way runs loadString on the caller's thread and turns its result into a
 * LocalizedStringsResult. The two future ways run the work on a new single-thread executor and
 * wait at most 3000 ms: one returns that result object, the other the raw string or null.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.localization.LocalizedStringProvider
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

abstract class LocalizedStringLoader : LocalizedStringProvider {

    abstract override fun loadString(context: Context, target: String, fallback: Boolean): String?

    fun loadWithResultBlocking(context: Context, target: String, fallback: Boolean = true): LocalizedStringsResult {
        val string = loadString(context, target, fallback)
        // A null string becomes a failure with no exception; the cast selects the String overload
        // of failure, since a bare null would fit both the String and container overloads.
        return if (string == null) LocalizedStringsResult.failure(null as String?) else LocalizedStringsResult.success(string)
    }

    fun loadWithResultFuture(context: Context, target: String, fallback: Boolean = true): LocalizedStringsResult {
        val executor = Executors.newSingleThreadExecutor()
        // 해당 쓰레드 작업이 일정 시간 내 완료되지 않으면 강제 종료
        val threadJobFuture: Future<LocalizedStringsResult> = executor.submit<LocalizedStringsResult> { loadWithResultBlocking(context, target, fallback) }
        try {
            // On timeout the task is cancelled with interruption, but the loading only stops early
            // if loadString reacts to interrupts.
            return threadJobFuture[3000, TimeUnit.MILLISECONDS]
        } catch (e: InterruptedException) {
            threadJobFuture.cancel(true)
            return LocalizedStringsResult.failure(null as String?, e)
        } catch (e: ExecutionException) {
            threadJobFuture.cancel(true)
            return LocalizedStringsResult.failure(null as String?, e)
        } catch (e: TimeoutException) {
            threadJobFuture.cancel(true)
            return LocalizedStringsResult.failure(null as String?, e)
        } catch (e: Exception) {
            threadJobFuture.cancel(true)
            return LocalizedStringsResult.failure(null as String?, e)
        } finally {
            // Each call creates its own executor; shutting it down here lets its worker thread end
            // once the task finishes or is cancelled.
            executor.shutdown()
        }
    }

    fun loadWithStringFuture(context: Context, target: String, fallback: Boolean = true): String? {
        val executor = Executors.newSingleThreadExecutor()
        // 해당 쓰레드 작업이 일정 시간 내 완료되지 않으면 강제 종료
        val threadJobFuture = executor.submit(Callable { loadString(context, target, fallback) })
        try {
            // A timeout, an interruption or an exception thrown by loadString all give null here,
            // the same as loadString returning null.
            return threadJobFuture[3000, TimeUnit.MILLISECONDS]
        } catch (e: Exception) {
            threadJobFuture.cancel(true)
            return null
        } finally {
            executor.shutdown()
        }
    }
}
