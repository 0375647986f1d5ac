package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Deque of log files kept in path order: every insertion re-sorts the list, so addFirst, addLast,
 * push and offer all end in the same sorted order and only differ before the sort. Removals keep
 * the order intact, so they never re-sort.
 */
class LogFileQueue extends AbstractQueue<LogFile> implements Deque<LogFile> {
    private LinkedList<LogFile> files;

    /**
     * Creates a LinkedList with list of LogFile.
     *
     * @param files List of LogFile
     */
    LogFileQueue(@NonNull Collection<? extends LogFile> files) {
        // Copies the given collection; later changes to it do not affect this queue.
        this.files = new LinkedList<>(files);
        sort();
    }

    /**
     * Sorts log files by their path names.
     */
    private void sort() {
        // File.compareTo orders abstract path names lexicographically; on Android, as on other
        // Unix-like systems, case matters. The sort is stable and keeps duplicate entries.
        Collections.sort(files);
    }

    /**
     * @return first log file.
     */
    @Override
    public LogFile getFirst() {
        // Throws NoSuchElementException on an empty queue, unlike peekFirst, which returns null.
        return files.getFirst();
    }

    /**
     * Inserts the log file at beginning of this queue.
     *
     * @param file the log file to insert
     */
    @Override
    public void addFirst(LogFile file) {
        // After the sort the file sits at its path position, not necessarily at the front.
        files.addFirst(file);
        sort();
    }

    /**
     * @return last log file.
     */
    @Override
    public LogFile getLast() {
        return files.getLast();
    }

    /**
     * Returns an iterator over the log files in reverse order.
     *
     * @return the descending iterator.
     */
    @NonNull
    @Override
    public Iterator<LogFile> descendingIterator() {
        return files.descendingIterator();
    }

    /**
     * Appends the specified log file to the end of this queue.
     *
     * @param file the log file to insert
     */
    @Override
    public void addLast(LogFile file) {
        // After the sort the file sits at its path position, not necessarily at the end.
        files.addLast(file);
        sort();
    }

    /**
     * @return first log file.
     */
    @Override
    public LogFile peek() {
        return files.peek();
    }

    /**
     * Inserts the specified log file into this queue if it is possible to do so immediately without
     * violating capacity restrictions, returning true upon success and false if no space is currently available.
     *
     * @param file the log file to insert.
     * @return true if success, false otherwise.
     */
    @Override
    public boolean offer(LogFile file) {
        if (files.offer(file)) {
            sort();

            return true;
        }

        return false;
    }

    /**
     * Returns an iterator over the log files.
     *
     * @return the iterator object.
     */
    @NonNull
    @Override
    public Iterator<LogFile> iterator() {
        return files.iterator();
    }

    /**
     * Get first log file.
     *
     * @return first log file.
     */
    @Override
    public LogFile peekFirst() {
        return files.peekFirst();
    }

    /**
     * Inserts the specified log file at the front of this queue.
     *
     * @param file the log file to add
     * @return true if success, false otherwise.
     */
    @Override
    public boolean offerFirst(LogFile file) {
        // LinkedList has no capacity limit, so the insert cannot be refused.
        addFirst(file);

        return true;
    }

    /**
     * Get last log file.
     *
     * @return last log file.
     */
    @Override
    public LogFile peekLast() {
        return files.peekLast();
    }

    /**
     * Inserts the specified log file at the end of this queue.
     *
     * @param file the log file to add
     * @return true if success, false otherwise.
     */
    @Override
    public boolean offerLast(LogFile file) {
        addLast(file);

        return true;
    }

    /**
     * @return first element this queue.
     */
    @Override
    public LogFile poll() {
        // Returns null on an empty queue.
        return files.poll();
    }

    /**
     * Inserts the log file at the front of this queue.
     *
     * @param e the log file to push
     */
    @Override
    public void push(LogFile e) {
        addFirst(e);
    }

    /**
     * Remove a log file.
     *
     * @param o log file to be removed from this queue, if present
     * @return true if success, false otherwise.
     */
    @Override
    public boolean removeFirstOccurrence(Object o) {
        return files.removeFirstOccurrence(o);
    }

    /**
     * Removes the last occurrence of a log file.
     *
     * @param o log file to be removed from this queue, if present
     * @return true if success, false otherwise.
     */
    @Override
    public boolean removeLastOccurrence(Object o) {
        return files.removeLastOccurrence(o);
    }

    /**
     * Retrieves and removes the first element of this deque,
     * or returns null if this deque is empty.
     *
     * @return first log file
     */
    @Override
    public LogFile pollFirst() {
        return files.pollFirst();
    }

    /**
     * @return the size of this queue.
     */
    @Override
    public int size() {
        return files.size();
    }

    /**
     * Retrieves and removes the last element of this deque
     * or returns null if this deque is empty.
     *
     * @return last log file
     */
    @Override
    public LogFile pollLast() {
        return files.pollLast();
    }

    /**
     * Pops an element from the stack represented by this deque.
     * @see #removeFirst()
     *
     * @return log file at the front of this deque
     */
    @Override
    public LogFile pop() {
        // Throws NoSuchElementException on an empty queue, unlike poll.
        return removeFirst();
    }

    /**
     * Get and remove first log file from this queue.
     *
     * @return first log file this queue.
     */
    @Override
    public LogFile removeFirst() {
        return files.removeFirst();
    }

    /**
     * Get and remove last log file from this queue.
     *
     * @return last log file this queue.
     */
    @Override
    public LogFile removeLast() {
        return files.removeLast();
    }
}
