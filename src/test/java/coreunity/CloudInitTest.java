/*
 * Checks that the content provider the manifest declares under a fixed authority hands over the
 * application context. It creates the provider the way Android does at process start, then checks
 * that NhnCloudInit.getContext returns the very same Application instance.
 */
package coreunity;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.NhnCloudInit;

@RunWith(RobolectricTestRunner.class)
public class CloudInitTest {
    @Test
    @SuppressWarnings("unchecked")
    public void manifestProviderStartsTheCloudCoreWithTheAppContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Created as Android creates the providers the manifest declares, before the app runs.
        ProviderInfo info = app.getPackageManager()
                .resolveContentProvider("com.pridalio.android.gamebase.cynovioinitprovider", 0);
        // The provider class is loaded by reflection from the name the manifest gives, so the
        // class in code and the manifest entry must agree for this to work.
        Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(info.name), info.authority);
        assertSame(app, NhnCloudInit.getContext());
    }
}
