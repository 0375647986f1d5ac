/*
 * A list of log entries that carries a batch identifier. The given entries are copied into its own
 * ArrayList, so later changes to the caller's list do not reach the batch. get, size and add work
 * on that copy. setSendTime stamps every entry with the same value.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class LogBatch extends AbstractList<LogData> {
    private static final AtomicLong sequence = new AtomicLong();

    private final List<LogData> entries;
    private final UUID batchId;

    public LogBatch() {
        this(new ArrayList<LogData>());
    }

    public LogBatch(@NonNull List<LogData> entries) {
        this(newBatchId(), entries);
    }

    public LogBatch(@NonNull UUID batchId, @NonNull List<LogData> entries) {
        this.entries = new ArrayList<>(entries);
        this.batchId = batchId;
    }

    /**
     * Two batches created in the same millisecond still get different ids, because the counter
     * advances on every call. These ids are not random version-4 UUIDs.
     */
    private static UUID newBatchId() {
        // Built from the current time and a process-wide sequence number.
        return new UUID(System.currentTimeMillis(), sequence.getAndIncrement());
    }

    @Override
    public LogData get(int i) {
        return entries.get(i);
    }

    public void setSendTime(long sendTime) {
        for (LogData entry : entries) {
            entry.setSendTime(sendTime);
        }
    }

    /**
     * add is overridden because AbstractList's default throws UnsupportedOperationException. set
     * and remove still throw.
     */
    @Override
    public boolean add(LogData object) {
        return entries.add(object);
    }

    @Override
    public int size() {
        return entries.size();
    }

    @NonNull
    public UUID getBatchId() {
        return batchId;
    }
}
