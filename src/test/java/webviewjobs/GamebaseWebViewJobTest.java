/*
 * Runs the web view job through the Gamebase.WebView entry points from a plain activity. It opens
 * a WebViewActivity and checks the title extra, closes it through closeWebView, and checks that
 * the close callback fires after the activity is destroyed. It also opens a URL in the browser. A
 * second test checks the error codes returned for a missing URL and a missing activity.
 */
package webviewjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jobsupport.JobSupport;

/** The web view job through Gamebase.WebView. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseWebViewJobTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showCloseAndBrowse() throws Exception {
        JobSupport.Result<Object> closed = new JobSupport.Result<>();
        // closed::set is the close callback; the two trailing callbacks are left null.
        Gamebase.WebView.showWebView(activity, "https://example.test/event",
                GamebaseWebViewConfiguration.newBuilder().setTitleText("Event").build(), closed::set, null, null);
        // The web view opens with a plain start, not for a result, and carries the configured
        // title in its "titleText" extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Event", started.getStringExtra("titleText"));

        // The web view activity must be created and resumed from that intent before closeWebView
        // can find it and finish it.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        Gamebase.WebView.closeWebView(activity);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The close callback is awaited only after destroy, and it must have fired exactly once.
        assertEquals(1, closed.await().calls);

        Gamebase.WebView.openWebBrowser(activity, "https://example.test/home");
        // The browser intent's data is the given URL, parsed as a Uri.
        assertEquals(Uri.parse("https://example.test/home"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void nullUrlAndNullActivityAreRefused() throws Exception {
        JobSupport.Result<Object> noUrl = new JobSupport.Result<>();
        Gamebase.WebView.showWebView(activity, null, null, noUrl::set, null, null);
        // A null URL is refused with 7001 through the callback instead of throwing.
        assertEquals(7001, noUrl.code());
        JobSupport.Result<Object> noActivity = new JobSupport.Result<>();
        Gamebase.WebView.showWebView(null, "https://example.test", null, noActivity::set, null, null);
        // A null activity is refused with code 3, again through the callback.
        assertEquals(3, noActivity.code());
    }
}
