/*
 * Supplies the folder for native crash dumps, toast/native/crash/dump under the storage root from
 * StorageDirSource. It creates missing levels and returns null when any level cannot be created.
 */
package com.cynovio.android.crash.ndk;

import androidx.annotation.NonNull;

import storage.StorageDirSource;

import java.io.File;

class FileDumpDirProvider implements DumpDirProvider {
    private final StorageDirSource appDirs;

    FileDumpDirProvider(@NonNull StorageDirSource appDirs) {
        this.appDirs = appDirs;
    }

    @NonNull
    private File getNativeDir() {
        return new File(appDirs.getStorageDir(), "toast/native");
    }

    @Override
    public File getDumpDir() {
        File nativeDir = getNativeDir();
        // isDirectory is tested here, so a plain file at this path makes mkdirs fail and the
        // method returns null.
        if (!nativeDir.isDirectory() && !nativeDir.mkdirs()) {
            // Failed to create directory
            return null;
        }

        File dumpDir = new File(nativeDir, "crash/dump");
        if (!dumpDir.exists() && !dumpDir.mkdirs()) {
            return null;
        }

        return dumpDir;
    }
}
