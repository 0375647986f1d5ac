package com.pridalio.android.gamebase.support

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object CoroutineLauncher {
    /**
     * Shared parent of every coroutine started here, so cancelling it cancels all of them
     * together.
     */
    private var job: Job = SupervisorJob()

    fun launch(name: String?, dispatcher: CoroutineDispatcher = Dispatchers.Default, block: suspend CoroutineScope.() -> Unit): Job {
        return helper.launch(name, dispatcher, block)
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return helper.launch(block)
    }

    fun launch(dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job {
        return helper.launch(dispatcher, block)
    }

    fun reset() {
        helper.reset()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    object LauncherHelper {
        /**
         * Starts a new coroutine. If the coroutine name is entered, it is set to the CoroutineContext.
         * @param name coroutine name. If not specified, will be set to the default value of EmptyCoroutineContext.
         * @param dispatcher dispatcher the coroutine runs on
         * @param block Task
         */
        fun launch(
            name: String?,
            dispatcher: CoroutineDispatcher = Dispatchers.Default,
            block: suspend CoroutineScope.() -> Unit
        ): Job {
            val coroutineContext = if (name.isNullOrEmpty()) EmptyCoroutineContext else CoroutineName(name)
            // Adding job to the scope makes each coroutine its child. The supervisor keeps the
            // other children running when one child fails.
            return CoroutineScope(dispatcher + job).launch(coroutineContext, block = block)
        }

        fun launch(block: suspend CoroutineScope.() -> Unit): Job {
            return launch(null, Dispatchers.Default, block)
        }

        fun launch(dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job {
            return launch(null, dispatcher, block)
        }

        fun reset() {
            // A cancelled Job cannot parent new work, so a fresh one is installed after cancelling
            // everything launched so far.
            job.cancel()
            job = SupervisorJob()
        }

        fun <T> CancellableContinuation<in T>.resumeIfActive(result: T) {
            // Skips the call once the continuation has completed or been cancelled, since resuming
            // it twice throws.
            if (isActive) {
                resume(result)
            }
        }
    }

    val helper = LauncherHelper
}
