/*
 * Sends a crash log and blocks the calling thread until the send is confirmed or ten seconds pass.
 * submit() creates a fresh transaction ID, builds and sends the log, then waits on a shared lock.
 * onTransferComplete() receives finished log entries and wakes the waiter only when an entry's
 * transaction ID matches the one in flight.
 */
package crash;

import androidx.annotation.NonNull;

import util.StringUtils;

import java.util.Map;
import java.util.UUID;

import logging.Logger;
import session.SessionTracker;
import transport.LogEntry;
import sender.LogSender;

public class CrashLogger implements CrashSubmitter {

    @NonNull
    private final LogSender sender;

    @NonNull
    private final SessionTracker sessionTracker;

    @NonNull
    private final Object lock = new Object();

    /**
     * Volatile because onTransferComplete reads it outside the lock, from whichever thread reports
     * the transfer.
     */
    private volatile String transactionId;

    private UserFieldsSource userFieldsSource;

    public CrashLogger(@NonNull LogSender sender, @NonNull SessionTracker sessionTracker) {
        this.sender = sender;
        this.sessionTracker = sessionTracker;
    }

    @Override
    public void submit(@NonNull CrashDetails details) {
        // lock.wait releases the lock while waiting, which lets onTransferComplete enter its own
        // synchronized block and call notifyAll.
        synchronized (lock) {
            transactionId = UUID.randomUUID().toString();
            sendCrashLog(details, transactionId);

            // Wait up to 10 seconds for the transfer of this crash log to be confirmed.
            try {
                lock.wait(10000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Cleared after the wait, so a confirmation that arrives late, for example after the
            // 10-second timeout, is compared against null and ignored.
            transactionId = null;
        }
    }

    public void onTransferComplete(@NonNull LogEntry log) {
        String tid = log.getTransactionId();
        if (tid == null) return;

        if (!tid.equals(transactionId)) return;

        Logger.i("CynoVioCrashLogger", "Crash log transfer was successful.");

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void setUserFieldsSource(UserFieldsSource userFieldsSource) {
        this.userFieldsSource = userFieldsSource;
    }

    void sendCrashLog(@NonNull CrashDetails details, @NonNull String transactionId) {
        // Read only when the tracker is activated; otherwise it stays null, and CrashLog then
        // leaves the SessionID field out.
        String currentSessionId = null;
        if (sessionTracker.isActivated()) {
            currentSessionId = sessionTracker.getSessionId();
        }

        String type = "CRASH";
        if (StringUtils.isEmpty(currentSessionId)) {
            type = "CRASH_FROM_INACTIVATED_STATE";
        }

        Map<String, Object> userFields = null;
        if (userFieldsSource != null) {
            userFields = userFieldsSource.getUserFields();
        }

        TransactionCrashLog crashLog = new TransactionCrashLog.Builder()
                .setType(type)
                .setMessage(details.getMessage())
                .setStyle(details.getStyle())
                .setSymMethod(details.getSymbolMethod())
                .setDumpData(details.getDumpData())
                .setSessionId(currentSessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build();

        sender.send(crashLog);
    }
}
