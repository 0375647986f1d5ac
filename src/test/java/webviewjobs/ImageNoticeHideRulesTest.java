/*
 * Tests the image notice hide rules, which are kept per notice type in an ImageNoticeRepository. A
 * notice with a next popup time in the future is hidden for that type only. A time in the past, or
 * a null time, does not hide it. filterPageListToShow drops hidden pages and keeps the rest in
 * input order. convertToNextTimeMap turns old hide records into next-show times measured from the
 * hide time.
 */
package webviewjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo;
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType;
import com.pridalio.android.gamebase.imagenotice.util.ImageNoticeHideManagerKt;
import com.pridalio.android.gamebase.imagenotice2.ImageNoticeRepository;
import com.pridalio.android.gamebase.support2.NextPopupTimeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageNoticeHideRulesTest {
    /**
     * JUnit makes a new instance per test, so every test starts with a new repository.
     */
    private final ImageNoticeRepository repository = new ImageNoticeRepository();

    @Before
    public void activate() {
        // Runs before every test, so each one starts with the core given the test application.
        GamebaseCore.getInstance().activeApp(RuntimeEnvironment.getApplication());
    }

    private static ImageNoticeInfo.PageInfo page(long id) {
        // The smallest page JSON the tests need: the id, and a path derived from it, such as
        // "p11".
        return ValueObject.fromJson("{\"imageNoticeId\":" + id + ",\"path\":\"p" + id + "\"}", ImageNoticeInfo.PageInfo.class);
    }

    /**
     * Turns ids into pages, filters them, and returns the surviving ids in the order the filter
     * yields them.
     */
    private List<Long> shown(ImageNoticeType type, long... ids) {
        List<ImageNoticeInfo.PageInfo> pages = new ArrayList<>();
        for (long id : ids) {
            pages.add(page(id));
        }
        List<Long> result = new ArrayList<>();
        for (ImageNoticeInfo.PageInfo p : ImageNoticeHideManagerKt.filterPageListToShow(type, pages, repository)) {
            result.add(p.getImageNoticeId());
        }
        return result;
    }

    @Test
    public void aNoticeIsHiddenUntilItsNextTimeAndOnlyForItsType() {
        long now = System.currentTimeMillis();
        // Notice 11 is hidden until one minute from now.
        ImageNoticeHideManagerKt.addNextPopupTime(ImageNoticeType.POPUP, new NextPopupTimeInfo(11, now + 60_000), repository);
        // Notice 12's time ended a millisecond ago, so it shows again.
        ImageNoticeHideManagerKt.addNextPopupTime(ImageNoticeType.POPUP, new NextPopupTimeInfo(12, now - 1), repository);
        // A null time for 13 does not hide it.
        ImageNoticeHideManagerKt.addNextPopupTime(ImageNoticeType.POPUP, new NextPopupTimeInfo(13, null), repository);

        assertFalse(ImageNoticeHideManagerKt.shouldShowId(ImageNoticeType.POPUP, 11, repository));
        // The same id under ROLLING is still shown, because the hide was recorded for POPUP only.
        assertTrue(ImageNoticeHideManagerKt.shouldShowId(ImageNoticeType.ROLLING, 11, repository));
        // Input 13, 11, 12, 14 gives 13, 12, 14: only 11 drops out, 14 has no record at all, and
        // the input order is kept.
        assertEquals(Arrays.asList(13L, 12L, 14L), shown(ImageNoticeType.POPUP, 13, 11, 12, 14));
    }

    @Test
    public void oldHideRecordsBecomeNextTimesADayLater() {
        // Hidden at 1_000 with "HIDE_24_HOURS" gives a next time of 1_000 + 86_400_000 =
        // 86_401_000, keyed by notice id 5.
        assertEquals(86_401_000L, (long) ImageNoticeHideManagerKt.convertToNextTimeMap(
                Arrays.asList(new com.pridalio.android.gamebase.imagenotice.util.HideIdInfo(5, 1_000, "HIDE_24_HOURS"))).get(5L));
    }
}
