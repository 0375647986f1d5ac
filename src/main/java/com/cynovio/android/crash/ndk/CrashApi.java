/*
 * Sets up native crash handling for a dump directory and a listener, returning a boolean.
 */
package com.cynovio.android.crash.ndk;

import androidx.annotation.NonNull;

interface CrashApi {
    boolean initialize(@NonNull String dumpDir, NativeCrashListener listener);
}
