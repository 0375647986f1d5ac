/*
 * Callback that receives the data of a native crash dump as a string.
 */
package com.cynovio.android.crash.ndk;

interface NativeCrashListener {
    void onCrash(String dumpData);
}
