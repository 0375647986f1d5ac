/*
 * Connects native crash capture to the crash submitter. create() builds the JNI-backed CrashApi
 * and a file-based dump folder under the app storage. register() resolves that folder, deletes
 * leftover .dmp files in it, then installs the native handler with a listener. The listener turns
 * each dump string into CrashDetails and submits it. If the folder cannot be made, register
 * returns without installing anything, and an IOException while resolving its canonical path is
 * logged instead of thrown.
 */
package com.cynovio.android.crash.ndk;

import android.content.Context;

import androidx.annotation.NonNull;

import crash.CrashDetails;
import crash.CrashRegistration;
import crash.CrashSubmitter;
import storage.FileStore;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reports native crashes through the CrashSubmitter. register() installs the native handler and
 * routes its dumps into crash details.
 */
public class NativeCrashReporter implements CrashRegistration {
    private static final String TAG = "NativeCrashReporter";
    @NonNull
    private final CrashApi crashApi;
    @NonNull
    private final DumpDirProvider dumpDirProvider;
    @NonNull
    private final CrashSubmitter reporter;
    @NonNull
    private final AtomicBoolean nativeHandling;

    NativeCrashReporter(
            @NonNull CrashApi crashApi,
            @NonNull DumpDirProvider dumpDirProvider,
            @NonNull CrashSubmitter reporter) {

        this.crashApi = crashApi;
        this.dumpDirProvider = dumpDirProvider;
        this.reporter = reporter;
        nativeHandling = new AtomicBoolean(false);
    }

    public static CrashRegistration create(@NonNull Context context, @NonNull CrashSubmitter reporter) {
        FileStore fileStore = new FileStore(context);
        return new NativeCrashReporter(new JniNativeCrashApi(), new FileDumpDirProvider(fileStore), reporter);
    }

    /**
     * Only regular files directly in dumpDir whose names end in .dmp are removed. Subdirectories
     * are skipped, not traversed.
     */
    private void deleteOldDumps(@NonNull File dumpDir) {
        File[] files = dumpDir.listFiles();

        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }

            String name = file.getName();
            if (!name.endsWith(".dmp")) {
                continue;
            }

            // A failed delete is logged and the loop moves on to the next file.
            if (file.delete()) {
                Logger.info(TAG, "Dump file has been deleted: " + file.getName());
            } else {
                Logger.warn(TAG, "Failed to delete dump file.");
            }
        }
    }

    private void reportNative(@NonNull String dumpData) {
        // Message, style and symbol method are fixed for every native report. Only the dump data
        // differs between reports.
        CrashDetails details = CrashDetails.builder()
                .setMessage("Native uncaught exception.")
                .setStyle("android-cpp")
                .setSymbolMethod("breakpad")
                .setDumpData(dumpData)
                .build();
        reporter.submit(details);
    }

    @Override
    public void register() {
        File dumpDir = dumpDirProvider.getDumpDir();
        if (dumpDir == null) {
            return;
        }

        try {
            // Runs before initialize, so the folder holds no earlier .dmp files when the handler
            // is installed.
            deleteOldDumps(dumpDir);

            NativeCrashListener listener = new NativeCrashListener() {
                @Override
                public void onCrash(String dumpData) {
                    nativeHandling.set(true);
                    reportNative(dumpData);
                    nativeHandling.set(false);
                }
            };

            // Resolving the canonical path is what can throw the IOException caught below.
            crashApi.initialize(dumpDir.getCanonicalPath(), listener);
        } catch (IOException e) {
            Logger.error(TAG, "Failed to initialize native crash reporter.", e);
        }
    }
}
