package cloudlogger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import a3.g_2;

/** Points the app's log collector setting (manifest meta-data) at a test collector. */
final class LoggerSetup {
    private LoggerSetup() {
    }

    static Context pointAt(String collectorUrl) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        if (collectorUrl == null) {
            info.metaData.remove(g_2.COLLECTOR_URL);
        } else {
            info.metaData.putString(g_2.COLLECTOR_URL, collectorUrl);
        }
        return context;
    }
}
