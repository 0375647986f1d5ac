package webviewjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static webviewjobs.JobSupport.initialize;
import static webviewjobs.JobSupport.popups;
import static webviewjobs.JobSupport.waitFor;

import android.app.Activity;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/** Image notices through Gamebase.*, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImageNoticeJobsTest {
    private GameServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = new GameServer();
        String url = server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        initialize(activity, url);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private static JSONObject page(long id, String clickType, String clickScheme) throws Exception {
        return new JSONObject().put("imageNoticeId", id).put("path", "page" + id + "?lang=en")
                .put("clickType", clickType).put("clickScheme", clickScheme)
                .put("imageInfo", new JSONObject().put("width", 600).put("height", 400));
    }

    private GamebasePopupWebView awaitPopup(String path) throws Exception {
        waitFor(() -> popups(activity).size() == 1
                && shadowOf(popups(activity).get(0).getWebView()).getLastLoadedUrl().contains(path));
        return popups(activity).get(0);
    }

    @Test
    public void popupNoticesShowPageByPageHideForTheDayAndReportClicks() throws Exception {
        server.state.put("imageNotices", new JSONObject().put("hasImageNotice", true).put("type", "POPUP")
                .put("address", "http://127.0.0.1/notice/").put("footerHeight", 40)
                .put("nextPopupTimeMillis", System.currentTimeMillis() + 86_400_000L)
                .put("pageList", new JSONArray().put(page(11, "openUrl", "https://example.test/event"))
                        .put(page(12, "custom", "mygame://item?id=3"))));
        List<String> events = new ArrayList<>();
        JobSupport.Result<Object> closed = new JobSupport.Result<>();
        Gamebase.ImageNotice.showImageNotices(activity, ImageNoticeConfiguration.newBuilder().build(), closed::set,
                (scheme, e) -> events.add(scheme));

        GamebasePopupWebView first = awaitPopup("page11");
        assertTrue(shadowOf(first.getWebView()).getLastLoadedUrl().startsWith("http://127.0.0.1/notice/page11?lang=en&orientation="));
        assertTrue(first.handleUrl(first.getWebView(), "gamebase://imagenotice?action=nevershowtoday"));

        GamebasePopupWebView second = awaitPopup("page12");
        assertTrue(second.handleUrl(second.getWebView(), "gamebase://imagenotice?action=click"));
        assertEquals(1, events.size());
        assertEquals("mygame://item?id=3", events.get(0));
        closed.await();
        waitFor(() -> popups(activity).isEmpty());

        // Page 11 stays hidden for the day; closeImageNotices ends the showing.
        JobSupport.Result<Object> again = new JobSupport.Result<>();
        Gamebase.ImageNotice.showImageNotices(activity, ImageNoticeConfiguration.newBuilder().build(), again::set, null);
        awaitPopup("page12");
        Gamebase.ImageNotice.closeImageNotices(activity);
        waitFor(() -> popups(activity).isEmpty());
        again.await();
    }
}
