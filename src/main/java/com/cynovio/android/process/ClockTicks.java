/*
 * Supplies the kernel's clock-tick rate, used to turn /proc tick counts into time; the holder
 * class reads it once, on the first call to getTicksPerSecond.
 */
package com.cynovio.android.process;

import android.annotation.SuppressLint;
import android.system.Os;
import android.system.OsConstants;

class ClockTicks {

    /**
     * Returns the rate at which the system increments the system clock.
     */
    static long getTicksPerSecond() {
        return ClockTicksHolder.TICKS_PER_SECOND;
    }

    @SuppressLint("ObsoleteSdkInt")
    private static long queryTicksPerSecond(long defaultValue) {
        long ticksPerSecond = Os.sysconf(OsConstants._SC_CLK_TCK);
        // sysconf returns -1 on failure; any result of zero or less falls back to the caller's
        // default.
        return (ticksPerSecond > 0) ? ticksPerSecond : defaultValue;
    }

    private static class ClockTicksHolder {

        static final long TICKS_PER_SECOND = queryTicksPerSecond(100);

    }

}
