/*
 * Collects device state as labelled one-line strings for crash dumps: display size and rotation,
 * system memory, runtime heap, process debug memory and internal storage space. Each method
 * queries the platform at call time and keeps no state besides the context. The display, memory
 * and disk methods return a fixed fallback text when a system service or directory is unavailable.
 */
package crash;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.io.File;

public class DeviceInfo implements SystemInfoProvider {

    private final Context context;

    public DeviceInfo(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Unknown rotation values fall back to the raw number, so a value of 5 would print as "5".
     */
    private static String getRotationName(@NonNull Display display) {
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return "ROTATION_0";

            case Surface.ROTATION_90:
                return "ROTATION_90";

            case Surface.ROTATION_180:
                return "ROTATION_180";

            case Surface.ROTATION_270:
                return "ROTATION_270";

            default:
                return String.valueOf(rotation);
        }
    }

    @Override
    public String getDisplayInfo() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);
            int displayId = display.getDisplayId();
            int displayHeight = size.y;
            int displayWidth = size.x;
            String displayRotation = getRotationName(display);

            // Each value is prefixed with the display ID, so display 0 at 1080 by 1920 gives
            // "[Display] 0.height: 1920, 0.width: 1080, 0.rotation: ROTATION_0".
            return "[Display] " + displayId + ".height: " + displayHeight + ", "
                    + displayId + ".width: " + displayWidth + ", "
                    + displayId + ".rotation: " + displayRotation;
        }
        return "[Display] No Information";
    }

    @Override
    public String getMemoryInfo() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // availMem is in bytes and integer division turns it into kB, so 2147483648 bytes
            // prints as 2097152kB.
            return "[MemoryInfo] availMem: " + mi.availMem / 1024 + "kB, " +
                    "lowMemory: " + mi.lowMemory;
        }
        return "[MemoryInfo] No Information";
    }

    @Override
    public String getRuntimeMemoryInfo() {
        long totalMemory = Runtime.getRuntime().totalMemory() / 1024;
        long freeMemory = Runtime.getRuntime().freeMemory() / 1024;
        // Used is derived from the already divided values, for example total 65536kB and free
        // 16384kB give used 49152kB.
        return "[Runtime memory] total: " + totalMemory + "kB, "
                + "used: " + (totalMemory - freeMemory) + "kB, "
                + "free: " + freeMemory + "kB";
    }

    @Override
    public String getDebugMemoryInfo() {
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);
        // Debug.MemoryInfo reports these fields already in kB, so no division is applied.
        return "[Debug.MemoryInfo] dalvikPss: " + mi.dalvikPss + "kB, "
                + "dalvikPrivateDirty: " + mi.dalvikPrivateDirty + "kB, "
                + "dalvikSharedDirty: " + mi.dalvikSharedDirty + "kB, "
                + "nativePss: " + mi.nativePss + "kB, "
                + "nativePrivateDirty: " + mi.nativePrivateDirty + "kB, "
                + "nativeSharedDirty: " + mi.nativeSharedDirty + "kB, "
                + "otherPss: " + mi.otherPss + "kB, "
                + "otherPrivateDirty: " + mi.otherPrivateDirty + "kB, "
                + "otherSharedDirty: " + mi.otherSharedDirty + "kB";
    }

    @Override
    public String getDiskInfo() {
        File file = Environment.getDataDirectory();
        if (file != null) {
            StatFs sf = new StatFs(file.getPath());
            // Available blocks are those usable by the app, and used is total minus available.
            // Block counts are multiplied by block size as longs before dividing, so 1000 blocks
            // of 4096 bytes show 4000kB.
            long blockSize = sf.getBlockSize();
            long totalBlocks = sf.getBlockCount();
            long freeBlocks = sf.getAvailableBlocks();
            return "[DiskInfo." + "Internal Disk" + "]"
                    + " total: " + totalBlocks * blockSize / 1024 + "kB,"
                    + " used: " + (totalBlocks - freeBlocks) * blockSize / 1024 + "kB,"
                    + " free: " + freeBlocks * blockSize / 1024 + "kB";
        }
        return "[DiskInfo] " + "Internal Disk" + " No information";
    }
}
