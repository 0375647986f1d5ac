/*
 * Steers the cloud logger to a collector address by editing the live manifest meta-data that
 * Robolectric serves for the app. It also clears the cached indicator collector, so the next
 * initialize reads the new address. A null address removes the setting.
 */
package cloudlogger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import a3.CloudLogger;
import core.NhnCloudInit;

/** Points the app's log collector setting (manifest meta-data) at a test collector. */
public final class LoggerSetup {
    private LoggerSetup() {
    }

    public static Context pointAt(String collectorUrl) {
        Context context = RuntimeEnvironment.getApplication();
        // The cloud core reads the setting once per process, when it first sends indicators.
        ReflectionHelpers.setStaticField(NhnCloudInit.class, "sIndicatorCollector", null);
        if (collectorUrl == null) {
            metaData(context).remove(CloudLogger.COLLECTOR_URL);
        } else {
            metaData(context).putString(CloudLogger.COLLECTOR_URL, collectorUrl);
        }
        return context;
    }

    /** The app's manifest meta-data, as the package manager gives it. */
    public static Bundle metaData(Context context) {
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // The app may have no meta-data at all, so an empty Bundle is put in place. Later puts
        // then appear in what the package manager returns.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }
}
