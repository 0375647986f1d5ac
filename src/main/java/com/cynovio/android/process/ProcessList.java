/*
 * Lists running processes by scanning the numeric directories under /proc, then adds CPU and start
 * times for each one. readProcesses builds one ProcessInfo per PID holding its command line.
 * getProcesses then reads each PID's stat file and converts the tick counts to milliseconds using
 * the kernel clock rate. A failure in the first step drops the entry, while a failure in the
 * second leaves that entry's times at zero.
 */
package com.cynovio.android.process;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessList {

    private static long toMillis(long ticks) {
        // Multiplying before dividing keeps precision: 250 ticks at 100 per second gives 250000 /
        // 100 = 2500 ms. The division truncates, so 1 tick at 300 per second gives 3 ms.
        return (ticks * 1000 / ClockTicks.getTicksPerSecond());
    }

    @SuppressWarnings("resource")
    private static List<ProcessInfo> readProcesses() {
        File[] files = new File("/proc").listFiles();
        List<ProcessInfo> list = new ArrayList<>();

        for (File file : files) {
            // Plain files are skipped; directories with non-numeric names fail parseInt below and
            // are dropped by the catch.
            if (!file.isDirectory()) {
                continue;
            }

            try {
                int pid = Integer.parseInt(file.getName());
                ProcCmdLine cmdline = ProcCmdLine.forPid(pid);

                ProcessInfo processInfo = new ProcessInfo(pid);
                processInfo.commandLine = cmdline.getCommandLine();

                list.add(processInfo);
            } catch (Exception e) {
                // Skip.
            }
        }

        return list;
    }

    public static List<ProcessInfo> getProcesses(@NonNull Context context) {
        List<ProcessInfo> processList = listProcesses(context);
        // Returns null, not an empty list, when no process was found.
        if (processList == null || processList.isEmpty()) {
            return null;
        }

        for (ProcessInfo processInfo : processList) {
            try {
                ProcStat procStat = ProcStat.forPid(processInfo.getPid());
                processInfo.userTime = toMillis(procStat.getUserTime());
                processInfo.systemTime = toMillis(procStat.getSystemTime());
                // Start time counts from boot, so the result is milliseconds since boot.
                processInfo.startTime = toMillis(procStat.getStartTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return processList;
    }

    private static List<ProcessInfo> listProcesses(@NonNull Context context) {
        return readProcesses();
    }

    public static class ProcessInfo {

        private String commandLine;
        private final int pid;

        private long startTime;
        private long systemTime;
        private long userTime;

        ProcessInfo(int pid) {
            this.pid = pid;
        }

        public String getCommandLine() {
            return commandLine;
        }

        public int getPid() {
            return pid;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getSystemTime() {
            return systemTime;
        }

        public long getUserTime() {
            return userTime;
        }

    }

}
