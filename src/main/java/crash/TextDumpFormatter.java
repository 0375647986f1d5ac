/*
 * Builds a plain-text crash dump and returns it as bytes. It starts with a header of Build
 * properties and system info lines, each ending in a newline, followed by the throwable's stack
 * trace.
 */
package crash;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

public class TextDumpFormatter implements DumpFormatter {

    private final SystemInfoProvider systemInfo;

    public TextDumpFormatter(@NonNull SystemInfoProvider systemInfo) {
        this.systemInfo = systemInfo;
    }

    /**
     * The provider is queried again on every call, so memory and disk figures reflect the state at
     * formatting time.
     */
    private String buildDeviceHeader() {
        return "Product: " + Build.PRODUCT + "\n"
                + "CPU_ABI: " + Build.CPU_ABI + "\n"
                + "TAGS: " + Build.TAGS + "\n"
                + "VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE + "\n"
                + "MODEL: " + Build.MODEL + "\n"
                + "SDK: " + Build.VERSION.SDK_INT + "\n"
                + "VERSION.RELEASE: " + Build.VERSION.RELEASE + "\n"
                + "DEVICE: " + Build.DEVICE + "\n"
                + "DISPLAY: " + Build.DISPLAY + "\n"
                + "BRAND: " + Build.BRAND + "\n"
                + "BOARD: " + Build.BOARD + "\n"
                + "FINGERPRINT: " + Build.FINGERPRINT + "\n"
                + "ID: " + Build.ID + "\n"
                + "MANUFACTURER: " + Build.MANUFACTURER + "\n"
                + "USER: " + Build.USER + "\n"
                + systemInfo.getRuntimeMemoryInfo() + "\n"
                + systemInfo.getMemoryInfo() + "\n"
                + systemInfo.getDebugMemoryInfo() + "\n"
                + systemInfo.getDiskInfo() + "\n"
                + systemInfo.getDisplayInfo() + "\n";
    }

    @Override
    public byte[] format(@NonNull Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append(buildDeviceHeader());
        // The stack trace starts right after the newline that ends the last header line, with no
        // other separator.
        sb.append(Log.getStackTraceString(throwable));
        // getBytes() with no argument encodes with the platform default charset.
        return sb.toString().getBytes();
    }
}
