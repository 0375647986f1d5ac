package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseInitProvider;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitProviderTest {
    @Test
    public void providerActivatesTheCoreSoThatInitializeReachesTheServer() throws Exception {
        // What Android does at process start for the manifest's <provider>.
        Robolectric.setupContentProvider(GamebaseInitProvider.class, "com.pridalio.android.gamebase.gamebaseinitprovider");
        assertNotNull(GamebaseCore.getInstance().getAppContext());

        GameServer server = new GameServer();
        String url = server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LaunchingInfo[] info = new LaunchingInfo[1];
            GamebaseException[] error = new GamebaseException[1];
            boolean[] done = new boolean[1];
            Gamebase.initialize(activity, GamebaseConfiguration.newBuilder("start-app", "1.0.0", "GG").setServerUrl(url).build(),
                    (data, e) -> { info[0] = data; error[0] = e; done[0] = true; });
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(null, error[0]);
            assertNotNull(info[0]);
            assertTrue(Gamebase.isInitialized());
            assertSame(activity, GamebaseCore.getInstance().getActivity());
            assertEquals("start-app", server.next("getLaunching", 1000).appId);
        } finally {
            server.shutdown();
        }
    }
}
