package com.pridalio.android.gamebase.support

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Stack

/**
 * Logged push/pop stack
 * <p>Push/Pop, makes log.</p>
 */
internal class LogStack<E>(private val logQueue: BoundedQueue<String>) {
    private val stack: Stack<E> = Stack()

    /**
     * A new formatter is built on each read, so no instance is shared between calls.
     */
    private val currentTimestamp get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())

    @Suppress("MemberVisibilityCanBePrivate")
    fun clear() {
        // Empties only the log; elements on the stack stay.
        logQueue.clear()
    }

    fun push(element: E) {
        stack.push(element)
        logQueue.add("$currentTimestamp : push : $element")
    }

    fun dumpLog(): String {
        return logQueue.toString()
    }

    val isEmpty: Boolean
        get() = stack.isEmpty()

    /**
     * Returns the top element, but does not delete it.
     *
     * @return The top element
     */
    fun peek(): E {
        // Throws EmptyStackException on an empty stack before anything is logged. pop behaves the
        // same.
        val result = stack.peek()
        logQueue.add("$currentTimestamp : peek : $result")
        return result
    }

    /**
     * Remove the topmost element and return it.
     *
     * @return deleted element
     */
    fun pop(): E {
        val result = stack.pop()
        logQueue.add("$currentTimestamp : pop : $result")
        return result
    }
}
