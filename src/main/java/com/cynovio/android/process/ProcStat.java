/*
 * Reads /proc/<pid>/stat once at construction and parses the selected tick-valued fields only when
 * asked.
 */
package com.cynovio.android.process;

import androidx.annotation.NonNull;

import java.io.IOException;

class ProcStat extends ProcFile {

    private final String[] mFields;

    private ProcStat(@NonNull String path) throws IOException {
        super(path);

        // Whitespace-separated fields of /proc/<pid>/stat
        this.mFields = getContent().split("\\s+");
    }

    public static ProcStat forPid(int pid) throws IOException {
        return new ProcStat("/proc/" + pid + "/stat");
    }

    /**
     * Indices are zero-based: 21 is start time since boot, 13 user time and 14 system time, all in
     * clock ticks; a non-numeric field throws NumberFormatException.
     */
    long getStartTime() throws NumberFormatException {
        return Long.parseLong(mFields[21]);
    }

    long getSystemTime() throws NumberFormatException {
        return Long.parseLong(mFields[14]);
    }

    long getUserTime() throws NumberFormatException {
        return Long.parseLong(mFields[13]);
    }

}
