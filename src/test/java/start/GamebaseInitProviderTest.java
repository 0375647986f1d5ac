/*
 * Checks that the content provider by itself activates the core, as Android does at process start,
 * and that a later Gamebase.initialize against a local GameServer then succeeds. The provider is
 * set up first, so the app context exists before any SDK call. The test then waits for the
 * initialize callback and checks the SDK state, the stored activity and the request the server
 * received.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseInitProvider;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import jobsupport.JobSupport.Result;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitProviderTest {
    @Test
    public void providerActivatesTheCoreSoThatInitializeReachesTheServer() throws Exception {
        // What Android does at process start for the manifest's <provider>.
        Robolectric.setupContentProvider(GamebaseInitProvider.class, "com.pridalio.android.gamebase.gamebaseinitprovider");
        // The provider is the only thing run so far, so a non-null context here can only have come
        // from it.
        assertNotNull(GamebaseCore.getInstance().getAppContext());

        GameServer server = new GameServer();
        // The returned URL is passed to setServerUrl below, so initialize reaches this local
        // server rather than a remote one.
        String url = server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Result<LaunchingInfo> init = new Result<>();
            Gamebase.initialize(activity, GamebaseConfiguration.newBuilder("start-app", "1.0.0", "GG").setServerUrl(url).build(),
                    init::set);
            // await blocks until init::set has run, and a null error means initialize reported
            // success.
            assertEquals(null, init.await().error);
            assertNotNull(init.data);
            assertTrue(Gamebase.isInitialized());
            assertSame(activity, GamebaseCore.getInstance().getActivity());
            // Reads the next "getLaunching" request the server received, waiting up to 1000 for
            // it, and checks that it carries the app id given in the configuration.
            assertEquals("start-app", server.next("getLaunching", 1000).appId);
        } finally {
            // Runs even when an assertion fails, so the server is never left running into the next
            // test.
            server.shutdown();
        }
    }
}
