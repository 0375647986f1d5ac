/*
 * CloudLogger calls this from its own listener on the sender, once per event, after the caller
 * registers it through setLoggerListener.
 */
package a3;

import c3.CloudLogFilter;
import transport.LogEntry;

/**
 * Hears what became of each log: sent, refused, kept for later, or filtered.
 */
public interface CloudLoggerListener {
    void onSuccess(LogEntry entry);

    void onError(LogEntry entry, Exception error);

    void onSave(LogEntry entry);

    void onFilter(LogEntry entry, CloudLogFilter filter);
}
