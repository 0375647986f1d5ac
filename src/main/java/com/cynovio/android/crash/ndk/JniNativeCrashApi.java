/*
 * Bridges Java to the native crash_handler library. A static block tries once, at class load, to
 * load the library. initialize() passes a dump path to nativeInit and keeps the returned handle,
 * and dispose() releases it, also from finalize. onNativeCrash forwards dump data to the stored
 * listener. Without the library no native method is called and initialize reports false.
 */
package com.cynovio.android.crash.ndk;

import androidx.annotation.NonNull;

import logging.Logger;

class JniNativeCrashApi implements CrashApi {
    private static final String TAG = "JniNativeCrashApi";

    /**
     * Set only by the static block. It guards every native call, because calling a native method
     * of an unloaded library throws UnsatisfiedLinkError.
     */
    private static boolean sLibLoaded;

    static {
        boolean libLoaded;
        try {
            System.loadLibrary("crash_handler");
            libLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            libLoaded = false;
            Logger.warn(TAG, "libcrash_handler could not be loaded. This APK may not have been " +
                    "compiled for this device's architecture. NDK crashes will not be reported:\n"
                    + e.getLocalizedMessage());
        }
        sLibLoaded = libLoaded;
    }

    /**
     * Opaque handle from nativeInit, where 0 means no handler is installed.
     */
    private long mCrashHandler;
    private NativeCrashListener mListener;

    private native long nativeInit(@NonNull String dumpPath);
    private native void nativeDispose(long crashHandler);

    public void dispose() {
        if (!sLibLoaded) {
            return;
        }

        if (mCrashHandler != 0) {
            nativeDispose(mCrashHandler);
            // Zeroing the handle makes a later dispose, such as the one from finalize after an
            // explicit call, a no-op.
            mCrashHandler = 0;
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();

        dispose();
    }

    @Override
    public boolean initialize(@NonNull String dumpDir, NativeCrashListener listener) {
        if (sLibLoaded) {
            mCrashHandler = nativeInit(dumpDir);
        }

        // The listener is stored even when the library is missing, so onNativeCrash still reaches
        // it.
        mListener = listener;

        // True only if the library loaded and nativeInit returned a non-zero handle.
        return sLibLoaded && mCrashHandler != 0;
    }

    void onNativeCrash(String dumpData) {
        Logger.info(TAG, "Native crash has occurred.");

        if (mListener != null) {
            mListener.onCrash(dumpData);
        }
    }
}
