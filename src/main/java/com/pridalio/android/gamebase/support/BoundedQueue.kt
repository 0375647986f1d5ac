package com.pridalio.android.gamebase.support

import java.util.LinkedList
import java.util.Queue

/**
 * Queue with a limit on the number of elements.<br></br>
 * If the number of elements exceeds the limit, the value inserted earliest is removed.
 */
internal class BoundedQueue<E>(private val maxSize: Int) {
    private val items: Queue<E> = LinkedList()

    init {
        // Zero or less is rejected. A limit of 1 keeps only the newest element.
        if (maxSize <= 0) {
            throw IllegalArgumentException("maxSize should be bigger than 1")
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun clear() {
        items.clear()
    }

    operator fun contains(element: E): Boolean {
        return items.contains(element)
    }

    fun size(): Int {
        return items.size
    }

    fun add(element: E) {
        // Example: maxSize 3 holding a, b, c; add(d) drops a, leaving b, c, d.
        if (items.size >= maxSize) {
            items.poll()
        }
        items.offer(element)
    }

    // Return and delete
    fun poll(): E {
        return items.poll()
    }

    fun peek(): E {
        return items.peek()
    }

    override fun toString(): String {
        return items.toString()
    }
}
