package webviewjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jobsupport.JobSupport.popups;
import static jobsupport.JobSupport.waitFor;

import android.content.Intent;
import android.view.ViewGroup;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jobsupport.JobSupport;

/** Image notices through Gamebase.*, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImageNoticeJobsTest extends JobSupport.ServerJobs {
    /**
     * Builds one pageList entry whose path embeds the id. For example, id 11 gives page11?lang=en,
     * so awaitPopup can tell pages apart by that fragment of the loaded URL.
     */
    private static JSONObject page(long id, String clickType, String clickScheme) throws Exception {
        return new JSONObject().put("imageNoticeId", id).put("path", "page" + id + "?lang=en")
                .put("clickType", clickType).put("clickScheme", clickScheme)
                .put("imageInfo", new JSONObject().put("width", 600).put("height", 400));
    }

    /**
     * Requires exactly one popup whose last loaded URL contains path. Because the size must be 1,
     * a match also shows that the previous page's popup was removed before the next one appeared.
     */
    private GamebasePopupWebView awaitPopup(String path) throws Exception {
        waitFor(() -> popups(activity).size() == 1
                && shadowOf(popups(activity).get(0).getWebView()).getLastLoadedUrl().contains(path));
        return popups(activity).get(0);
    }

    @Test
    public void popupNoticesShowPageByPageHideForTheDayAndReportClicks() throws Exception {
        // The answer carries nextPopupTimeMillis one day (86 400 000 ms) ahead. Page 11 opens a
        // URL on click, and page 12 carries a custom scheme.
        server.state.put("imageNotices", new JSONObject().put("hasImageNotice", true).put("type", "POPUP")
                .put("address", "http://127.0.0.1/notice/").put("footerHeight", 40)
                .put("nextPopupTimeMillis", System.currentTimeMillis() + 86_400_000L)
                .put("pageList", new JSONArray().put(page(11, "openUrl", "https://example.test/event"))
                        .put(page(12, "custom", "mygame://item?id=3"))));
        List<String> events = new ArrayList<>();
        JobSupport.Result<Object> closed = new JobSupport.Result<>();
        // The event callback records each custom scheme it is given, and closed::set receives the
        // end of the session.
        Gamebase.ImageNotice.showImageNotices(activity, ImageNoticeConfiguration.newBuilder().build(), closed::set,
                (scheme, e) -> events.add(scheme));

        GamebasePopupWebView first = awaitPopup("page11");
        // The loaded URL is the answer's address joined to the page path, followed by an
        // orientation parameter.
        assertTrue(shadowOf(first.getWebView()).getLastLoadedUrl().startsWith("http://127.0.0.1/notice/page11?lang=en&orientation="));
        assertTrue(first.handleUrl(first.getWebView(), "gamebase://imagenotice?action=nevershowtoday"));

        GamebasePopupWebView second = awaitPopup("page12");
        assertTrue(second.handleUrl(second.getWebView(), "gamebase://imagenotice?action=click"));
        assertEquals(1, events.size());
        assertEquals("mygame://item?id=3", events.get(0));
        closed.await();
        // The close callback and the removal of the popup from the screen are checked separately.
        waitFor(() -> popups(activity).isEmpty());

        // Page 11 stays hidden for the day; closeImageNotices ends the showing.
        JobSupport.Result<Object> again = new JobSupport.Result<>();
        // A null event callback is accepted. With page 11 hidden for the day, this second session
        // starts directly at page 12.
        Gamebase.ImageNotice.showImageNotices(activity, ImageNoticeConfiguration.newBuilder().build(), again::set, null);
        awaitPopup("page12");
        // closeImageNotices ends the session from outside, and the close callback still runs.
        Gamebase.ImageNotice.closeImageNotices(activity);
        waitFor(() -> popups(activity).isEmpty());
        again.await();
    }

    @Test
    public void closingTheSessionOnTheSecondOfThreeNoticesLeavesNothingOnScreen() throws Exception {
        // Three pages and no nextPopupTimeMillis. Each session is ended on the middle page, so the
        // third page must never be shown.
        server.state.put("imageNotices", new JSONObject().put("hasImageNotice", true).put("type", "POPUP")
                .put("address", "http://127.0.0.1/notice/").put("footerHeight", 40)
                .put("pageList", new JSONArray().put(page(31, "openUrl", "https://example.test/a"))
                        .put(page(32, "custom", "mygame://b")).put(page(33, "custom", "mygame://c"))));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // (a) A custom click with auto close on the second notice; (b) closeImageNotices on the second.
        for (boolean click : new boolean[] {true, false}) {
            JobSupport.Result<Object> closed = new JobSupport.Result<>();
            Gamebase.ImageNotice.showImageNotices(activity, ImageNoticeConfiguration.newBuilder().build(), closed::set, null);
            GamebasePopupWebView first = awaitPopup("page31");
            assertTrue(first.handleUrl(first.getWebView(), "gamebase://dismiss"));
            GamebasePopupWebView second = awaitPopup("page32");
            if (click) {
                assertTrue(second.handleUrl(second.getWebView(), "gamebase://imagenotice?action=click"));
            } else {
                Gamebase.ImageNotice.closeImageNotices(activity);
            }
            closed.await();
            // Once the looper is idled, an empty content view shows that page 33 was never added
            // after the session ended.
            JobSupport.idle();
            assertEquals(0, content.getChildCount());
            // calls stays 1, so one session end gives exactly one close callback, whichever way it
            // was ended.
            assertEquals(1, closed.calls);
        }
    }

    @Test
    public void aClickSchemeThatIsNoUriOpensNothingAndAClickClosesItsOwnSession() throws Exception {
        // The answer is kept in a variable so its pageList can be replaced later in the test. Page
        // 41's openUrl scheme is not a parseable URI.
        JSONObject notices = new JSONObject().put("hasImageNotice", true).put("type", "POPUP")
                .put("address", "http://127.0.0.1/notice/").put("footerHeight", 40)
                .put("nextPopupTimeMillis", System.currentTimeMillis() + 86_400_000L)
                .put("pageList", new JSONArray().put(page(41, "openUrl", "intent:open#action(view"))
                        .put(page(42, "custom", "mygame://coupon")));
        server.state.put("imageNotices", notices);
        JobSupport.Result<Object> closed = new JobSupport.Result<>();
        Gamebase.ImageNotice.showImageNotices(activity, ImageNoticeConfiguration.newBuilder().build(), closed::set, null);
        GamebasePopupWebView first = awaitPopup("page41");
        assertTrue(first.handleUrl(first.getWebView(), "gamebase://imagenotice?action=click"));
        // No activity is started for the malformed scheme, and the session stays on page 41, so
        // nevershowtoday can still be sent to it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(first.handleUrl(first.getWebView(), "gamebase://imagenotice?action=nevershowtoday"));
        GamebasePopupWebView second = awaitPopup("page42");

        // A later request whose only page is hidden for the day ends at once; the open session's
        // custom click still closes that session.
        notices.put("pageList", new JSONArray().put(page(41, "openUrl", "https://example.test/a")));
        JobSupport.Result<Object> hidden = new JobSupport.Result<>();
        Gamebase.ImageNotice.showImageNotices(activity, ImageNoticeConfiguration.newBuilder().build(), hidden::set, null);
        // A request whose only page is hidden for the day ends with code 0 and shows no popup. It
        // leaves the session already open on page 42 in place.
        assertEquals(0, hidden.code());
        assertTrue(second.handleUrl(second.getWebView(), "gamebase://imagenotice?action=click"));
        // The click on page 42 ends the first session with code 0, so the later request did not
        // take that session over.
        assertEquals(0, closed.code());
        waitFor(() -> popups(activity).isEmpty());
    }

    @Test
    public void rollingNoticeOpensClickedUrlsReportsCustomClicksAndHidesForTheDay() throws Exception {
        // A ROLLING answer has its own address and a rollingImageNoticeId. Its single popup loads
        // that address followed by the orientation parameter.
        server.state.put("imageNotices", new JSONObject().put("hasImageNotice", true).put("type", "ROLLING")
                .put("address", "http://127.0.0.1/rolling?lang=en").put("footerHeight", 40).put("rollingImageNoticeId", 77)
                .put("nextPopupTimeMillis", System.currentTimeMillis() + 86_400_000L)
                .put("pageList", new JSONArray().put(page(21, "openUrl", "https://example.test/sale"))
                        .put(page(22, "custom", "mygame://gift"))));
        List<String> events = new ArrayList<>();
        JobSupport.Result<Object> closed = new JobSupport.Result<>();
        Gamebase.ImageNotice.showImageNotices(activity, ImageNoticeConfiguration.newBuilder().build(), closed::set,
                (scheme, e) -> events.add(scheme));
        GamebasePopupWebView rolling = awaitPopup("rolling?lang=en&orientation=");

        // On a rolling notice the click names the page by id. Page 21 is openUrl, so a
        // WebViewActivity is started with the page's clickScheme as its url extra, and the notice
        // stays open.
        assertTrue(rolling.handleUrl(rolling.getWebView(), "gamebase://imagenotice?action=click&id=21"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sale = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.test/sale", sale.getStringExtra("url"));
        // The user closes the sale page and is back on the notice.
        ActivityController<WebViewActivity> salePage = Robolectric.buildActivity(WebViewActivity.class, sale).setup();
        // The opened page is finished and destroyed so that the notice must still accept the next
        // click afterwards.
        salePage.get().finish();
        salePage.pause().stop().destroy();

        // Page 22 is custom, so only its scheme is reported (the sale URL never reaches the event
        // callback), and the click ends the session.
        assertTrue(rolling.handleUrl(rolling.getWebView(), "gamebase://imagenotice?action=click&id=22"));
        assertEquals(Collections.singletonList("mygame://gift"), events);
        closed.await();
        waitFor(() -> popups(activity).isEmpty());

        JobSupport.Result<Object> again = new JobSupport.Result<>();
        Gamebase.ImageNotice.showImageNotices(activity, ImageNoticeConfiguration.newBuilder().build(), again::set, null);
        GamebasePopupWebView second = awaitPopup("rolling");
        // On a rolling notice, nevershowtoday hides the whole notice rather than a single page,
        // and it closes the popup.
        assertTrue(second.handleUrl(second.getWebView(), "gamebase://imagenotice?action=nevershowtoday"));
        waitFor(() -> popups(activity).isEmpty());

        // Hidden for the day: the next request shows nothing and ends at once.
        JobSupport.Result<Object> hidden = new JobSupport.Result<>();
        Gamebase.ImageNotice.showImageNotices(activity, ImageNoticeConfiguration.newBuilder().build(), hidden::set, null);
        assertEquals(0, hidden.code());
        assertTrue(popups(activity).isEmpty());
    }
}
