/*
 * Builds, in its constructor, a list holding one LogFile for each file in the directory that the
 * filter accepts.
 */
package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * The log files of a directory that the filter accepts.
 */
class LogFileCollection extends ArrayList<LogFile> {
    private static final long serialVersionUID = 1L;

    LogFileCollection(@NonNull File directory, @NonNull FilenameFilter filter) {
        File[] files = directory.listFiles(filter);
        // listFiles gives null when the directory is missing or unreadable, which leaves the
        // collection empty instead of failing.
        if (files != null) {
            for (File file : files) {
                add(new LogFile(file));
            }
        }
    }
}
