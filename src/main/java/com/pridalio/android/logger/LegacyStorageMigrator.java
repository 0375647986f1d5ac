/*
 * Moves the files by renaming them inside the app's files directory, so no data is copied.
 */
package com.pridalio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Moves the log files of a project from the older storage folder
 * ({@code <files>/toast/logger/<project>}) into the current one
 * ({@code <files>/cynovio/logger/<project>}).
 */
public final class LegacyStorageMigrator {
    private LegacyStorageMigrator() {
    }

    /**
     * Returns the number of files moved.
     */
    public static int migrate(@NonNull Context context, @NonNull String projectName) {
        File legacyDir = new File(context.getFilesDir(), "toast/logger/" + projectName);
        File[] files = legacyDir.listFiles();
        // listFiles gives null when the old folder is missing or is not a directory; nothing is
        // created then.
        if (files == null) {
            return 0;
        }
        File dir = new File(context.getFilesDir(), "cynovio/logger/" + projectName);
        // The target folder must exist before any move. If it cannot be made, the method returns 0
        // and the old files stay where they are.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return 0;
        }
        int moved = 0;
        for (File file : files) {
            // Only plain files move, and subfolders are left behind. A renameTo that returns
            // false, for example when the target name already exists, is skipped and not counted.
            if (file.isFile() && file.renameTo(new File(dir, file.getName()))) {
                moved++;
            }
        }
        // File.delete removes only an empty directory, so the old folder remains whenever any
        // entry was not moved.
        legacyDir.delete();
        return moved;
    }
}
