package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;

import logstorage.LogStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * Concrete class that implements file storage for logs
 */
class FileLogStorage implements LogStorage {
    /**
     * Once more than this many files are queued, the first file in path order is deleted.
     */
    private static final int FILE_LIMIT_COUNT = 100;
    /**
     * Byte threshold used both for the last queued file and for a batch's serialized estimate.
     */
    private static final long MAX_FILE_SIZE = 20480L;

    @NonNull private final LogFileQueue queue;
    @NonNull private final File directory;

    /**
     * Create an FileLogStorage Instance.
     *
     * @param directoryPath A string representing directory to store log files.
     */
    FileLogStorage(@NonNull String directoryPath) {
        directory = new File(directoryPath);

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                System.out.println("Failed to create log storage directory.");
            }
        }

        LogFileCollection files = new LogFileCollection(directory, new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Extension match ignores case; files written here always use the lowercase form.
                return name.toLowerCase().endsWith(".tlog");
            }
        });

        queue = new LogFileQueue(files);
    }

    /**
     * @param batchId Batch ID
     * @return Returns log file name from batch ID.
     */
    @NonNull
    private String logFileName(@NonNull UUID batchId) {
        return directory.getAbsolutePath() + File.separator + batchId + ".tlog";
    }

    /**
     * @param batch Log batch.
     * @return estimated log stored size, or the size limit if it could not be estimated.
     */
    static long estimateSize(@NonNull LogBatch batch) {
        // The count includes the stream header a fresh ObjectOutputStream writes, so it is not
        // exactly the size an append adds.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;

        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            for (LogData log : batch) {
                objectOutputStream.writeObject(log);
            }

            return byteArrayOutputStream.toByteArray().length;
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }

        // Returning the threshold makes the estimate check in append fail, so the batch goes to a
        // new file.
        return MAX_FILE_SIZE;
    }

    /**
     * Appends batch of logs to file storage.
     *
     * @param batch batch of log events.
     * @throws Exception exception.
     *
     * @see LogStorage#append(LogBatch)
     */
    @Override
    public synchronized void append(@NonNull LogBatch batch) throws Exception {
        String filename = logFileName(batch.getBatchId());
        LogFile file = new LogFile(filename);

        // A file that already exists for this batch ID is not rewritten, only added to the queue
        // again.
        if (!file.exists()) {
            LogFile latestLocalFile = queue.peekLast();

            // Both checks are strict and separate, so a file can grow past the threshold: a
            // 20000-byte file still takes a 15000-byte batch and ends near 35000 bytes.
            if (latestLocalFile != null &&
                    latestLocalFile.exists() &&
                    latestLocalFile.length() < MAX_FILE_SIZE &&
                    estimateSize(batch) < MAX_FILE_SIZE) {

                // Append to log file
                latestLocalFile.writeLogs(batch, true);

                // Return because already existing file appended with new batched logs.
                return;
            }

            // If not append, save to new file.
            file.writeLogs(batch, false);
        }

        // Add file to queue
        queue.addLast(file);

        // One file is removed per call. Each call adds at most one, but a queue loaded above the
        // limit from the directory shrinks only one file per call.
        if (queue.size() > FILE_LIMIT_COUNT) {
            File removedFile = queue.removeFirst();

            if (removedFile.exists() && !removedFile.delete()) {
                System.out.println("Failed to delete file.");
            }
        }
    }

    /**
     * Removes specific(aligned to batchId) log file.
     *
     * @param batch batch of log events.
     * @return true if and only if the file or directory is
     *          successfully deleted; false otherwise
     *
     * @see LogStorage#remove(LogBatch)
     */
    @Override
    public synchronized boolean remove(@NonNull LogBatch batch) {
        String filename = logFileName(batch.getBatchId());
        LogFile removedFile = new LogFile(filename);

        // The queue entry stays; next skips it later because the file no longer exists.
        return removedFile.delete();
    }

    /**
     * Gets the next log batch.
     *
     * @return the next log batch or null if there is no left log.
     *
     * @throws Exception exception
     *
     * @see LogStorage#next()
     */
    @Override
    public synchronized LogBatch next() throws Exception {
        // The file leaves the queue before it is read, so it is not returned again even if reading
        // fails; the file itself stays on disk until remove.
        LogFile file = queue.pollFirst();

        if (file != null && file.exists()) {
            String fileName = file.getName();
            // Strips the last extension, e.g. "name.tlog" becomes "name".
            String strBatchId = fileName.replaceFirst("[.][^.]+$", "");

            try {
                UUID batchId = UUID.fromString(strBatchId);

                return new LogBatch(batchId, file.readLogs());
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
        }

        // Recurses once per skipped entry, missing file or name that is not a UUID, until a batch
        // is found or the queue is empty.
        return queue.isEmpty() ? null : next();
    }
}
