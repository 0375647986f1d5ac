/*
 * Checks that initialize refuses a null activity and a null configuration alike. Each call reaches
 * its callback once, with no launching info and an error whose code is 3.
 */
package initialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitializeTest {
    @Test
    public void nullActivityOrConfigurationIsRefusedWithCode3() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<LaunchingInfo> infos = new ArrayList<>();
        List<GamebaseException> errors = new ArrayList<>();
        Gamebase.initialize(null, GamebaseConfiguration.newBuilder("init-app", "1.0.0", "GG").build(),
                (info, e) -> { infos.add(info); errors.add(e); });
        Gamebase.initialize(activity, null, (info, e) -> { infos.add(info); errors.add(e); });

        assertEquals(2, errors.size());
        assertEquals(3, errors.get(0).getCode());
        assertEquals(3, errors.get(1).getCode());
        assertNull(infos.get(0));
        assertNull(infos.get(1));
    }
}
