/*
 * Reads a process's command line from /proc/<pid>/cmdline.
 */
package com.cynovio.android.process;

import androidx.annotation.NonNull;

import java.io.IOException;

class ProcCmdLine extends ProcFile {

    private ProcCmdLine(@NonNull String path) throws IOException {
        super(path);
    }

    public static ProcCmdLine forPid(int pid) throws IOException {
        return new ProcCmdLine("/proc/" + pid + "/cmdline");
    }

    String getCommandLine() {
        String cmd = getContent();
        // trim strips leading and trailing NULs as well as spaces, since both are at most U+0020;
        // null content stays null.
        return (cmd != null) ? cmd.trim() : null;
    }

}
