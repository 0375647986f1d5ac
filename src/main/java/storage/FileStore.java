/*
 * Returns the app's internal files directory, creating it first when absent, or null when it is
 * missing and cannot be created.
 */
package storage;

import android.content.Context;

import androidx.annotation.NonNull;

import logging.Logger;

import java.io.File;

public class FileStore implements StorageDirSource {

    @NonNull
    private final Context context;

    public FileStore(@NonNull Context context) {
        this.context = context;
    }

    private File ensureDirectory(File file) {
        if (file != null) {
            if (!file.exists()) {
                // mkdirs also creates absent parents; on failure the caller gets null instead of a
                // directory that does not exist.
                if (!file.mkdirs()) {
                    Logger.w("FileStore", "Couldn't create file.");
                    return null;
                }
            }
        } else {
            Logger.d("FileStore", "Null file.");
            return null;
        }

        return file;
    }

    @Override
    public File getStorageDir() {
        return ensureDirectory(context.getFilesDir());
    }

}
