package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This class is concrete class of ObjectsFile.
 */
class LogFile extends ObjectsFile<LogData> {
    private static final long serialVersionUID = 1405924571445849579L;

    /**
     * Stores the absolute path, so the file stays the same whatever the working directory later
     * is.
     */
    LogFile(@NonNull File file) {
        super(file.getAbsolutePath());
    }

    LogFile(@NonNull String pathname) {
        super(pathname);
    }

    /**
     * @return List of LogData.
     *
     * @throws IOException IOException
     * @throws ClassNotFoundException ClassNotFoundException
     */
    @NonNull
    List<LogData> readLogs() throws IOException, ClassNotFoundException {
        // Returns the list cached by ObjectsFile, so the file is read once per instance and later
        // writes through another LogFile on the same path are not seen.
        return getObjects();
    }

    /**
     * @param data List of LogData.
     * @param append If true, the logs are appended to an existing file.
     *
     * @throws IOException IOException
     * @throws ClassNotFoundException ClassNotFoundException
     */
    void writeLogs(@NonNull List<LogData> data, boolean append) throws IOException, ClassNotFoundException {
        // append has effect only if the file already exists.
        saveObjects(data, append);
    }
}
