/*
 * Drives GamebasePopupWebView directly on a plain activity. It checks how popup size comes from
 * the configuration's rule, dp sizes, ratios and an optional listener, bounded by the window. It
 * checks how back presses and removal from the screen close the popup, and that the close callback
 * fires once. Two further tests cover custom-scheme URLs with and without auto close, and a lazy
 * timeout job that runs while the first page loads. Close and scheme callbacks are collected in
 * lists, so their order and count can be checked.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.webview.BackPressAction;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;

@RunWith(RobolectricTestRunner.class)
public class PopupWebViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every argument the close callback gets, in order; null means a normal close, an exception
     * means an error close.
     */
    private final List<GamebaseException> closed = new ArrayList<>();
    /**
     * Every custom-scheme URL handed to the scheme callback.
     */
    private final List<String> schemes = new ArrayList<>();

    private GamebasePopupWebView popup(WebViewPopupConfiguration config, BackPressAction back, GamebaseWebViewConfiguration webConfig) {
        return new GamebasePopupWebView(activity, "https://example.test/terms", webConfig, config, back,
                closed::add, Collections.singletonList("gamebase://"), (url, e) -> schemes.add(url));
    }

    /**
     * A listener whose only effect is a fixed size from calculateSize, so the size rule can be
     * seen overriding the configuration.
     */
    private static GamebasePopupWebView.WebViewListener sizeListener(Pair<Integer, Integer> size) {
        return new GamebasePopupWebView.WebViewListener() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) { }
            @Override public void onPageFinished(WebView view, String url) { }
            @Override public void onOrientationChanged(WebView view, int orientation) { }
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) { return false; }
            @Override public Pair<Integer, Integer> calculateSize(View backgroundView, View popupView) { return size; }
        };
    }

    @Test
    public void popupSizeFollowsTheRuleTheWindowAndTheListener() {
        float density = activity.getResources().getDisplayMetrics().density;
        WebViewPopupConfiguration fixed = WebViewPopupConfiguration.newBuilder().setCalcRule(1).setWidthDp(340).setHeightDp(286).build();
        // Rule 1 with dp sizes gives pixels as dp times density, rounded, when the window has
        // room; at density 1 that is 340 by 286.
        assertEquals(new Pair<>(Math.round(340 * density), Math.round(286 * density)), popup(fixed, BackPressAction.IGNORE, null).calculatePopupSize(5000, 5000));
        // In a 300 by 200 window the 340 by 286 dp size is clamped to the window.
        assertEquals(new Pair<>(300, 200), popup(fixed, BackPressAction.IGNORE, null).calculatePopupSize(300, 200));

        WebViewPopupConfiguration ratio = WebViewPopupConfiguration.newBuilder().setWidthRatio(0.5f).setHeightRatio(0.25f).build();
        // Ratios scale the window: 1000 × 0.5 = 500 wide and 800 × 0.25 = 200 high.
        assertEquals(new Pair<>(500, 200), popup(ratio, BackPressAction.IGNORE, null).calculatePopupSize(1000, 800));

        WebViewPopupConfiguration matchParent = WebViewPopupConfiguration.newBuilder().setCalcRule(1).build();
        // Rule 1 with no dp sizes fills the window.
        assertEquals(new Pair<>(1000, 800), popup(matchParent, BackPressAction.IGNORE, null).calculatePopupSize(1000, 800));

        WebViewPopupConfiguration listened = WebViewPopupConfiguration.newBuilder().setCalcRule(1).setWidthDp(340).setHeightDp(286)
                .setWebViewListener(sizeListener(new Pair<>(100, 50))).build();
        // The listener's 100 by 50 replaces the configured 340 by 286 and is still scaled by
        // density like the dp sizes.
        assertEquals(new Pair<>(Math.round(100 * density), Math.round(50 * density)), popup(listened, BackPressAction.IGNORE, null).calculatePopupSize(5000, 5000));
    }

    @Test
    public void backPressActionsAndCloseCallbackOnce() {
        WebViewPopupConfiguration config = WebViewPopupConfiguration.newBuilder().build();
        GamebasePopupWebView ignoring = popup(config, BackPressAction.IGNORE, null);
        ignoring.show();
        ignoring.onBackPressed();
        assertFalse(ignoring.isClosed());
        // With IGNORE the back press is ignored, and the popup stays attached to the activity's
        // content view.
        assertSame(activity.findViewById(android.R.id.content), ignoring.getParent());

        GamebasePopupWebView closing = popup(config, BackPressAction.GO_BACK_OR_CLOSE, null);
        closing.show();
        closing.onBackPressed();
        // GO_BACK_OR_CLOSE on a fresh popup with nothing to go back to closes it and detaches it.
        assertTrue(closing.isClosed());
        assertNull(closing.getParent());
        closing.close(null);
        assertEquals(1, closed.size());
        // A second close after the back press adds nothing, and the one callback got null for a
        // normal close.
        assertNull(closed.get(0));

        // Taken off the screen without a close: error 31, once.
        ((ViewGroup) ignoring.getParent()).removeView(ignoring);
        assertEquals(2, closed.size());
        assertEquals(31, closed.get(1).getCode());
    }

    @Test
    public void customSchemeGoesToTheSchemeCallbackAndClosesOnlyWithAutoClose() {
        WebViewPopupConfiguration config = WebViewPopupConfiguration.newBuilder().build();
        GamebaseWebViewConfiguration noAutoClose = GamebaseWebViewConfiguration.newBuilder().enableAutoCloseByCustomScheme(false).build();
        GamebasePopupWebView terms = popup(config, BackPressAction.IGNORE, noAutoClose);
        terms.show();
        // An ordinary https URL returns false, so the web view keeps loading it itself.
        assertFalse(terms.handleUrl(terms.getWebView(), "https://example.test/next"));
        assertTrue(terms.handleUrl(terms.getWebView(), "gamebase://termsclose?termsseq=3"));
        assertEquals(Collections.singletonList("gamebase://termsclose?termsseq=3"), schemes);
        // The custom-scheme URL is consumed and passed to the scheme callback, but with auto close
        // turned off the popup stays open.
        assertFalse(terms.isClosed());

        GamebasePopupWebView autoClose = popup(config, BackPressAction.IGNORE, null);
        autoClose.show();
        // The prefix matches regardless of case, and with no web configuration given the popup
        // closes on a custom scheme.
        assertTrue(autoClose.handleUrl(autoClose.getWebView(), "GAMEBASE://dismiss"));
        assertTrue(autoClose.isClosed());
    }

    @Test
    public void customTimeoutJobRunsWhileTheFirstPageLoads() {
        // LAZY keeps the job inactive until started, and its 60-second delay keeps it running far
        // longer than the test.
        Job timeout = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()), Dispatchers.getDefault(),
                CoroutineStart.LAZY, (scope, continuation) -> kotlinx.coroutines.DelayKt.delay(60_000, continuation));
        GamebasePopupWebView popup = popup(WebViewPopupConfiguration.newBuilder().setCustomTimeoutJob(timeout).build(), BackPressAction.IGNORE, null);
        popup.show();
        // Active after show, so showing the popup is what starts the job.
        assertTrue(timeout.isActive());
        popup.onPageFinished();
        // Finishing the first page cancels the job.
        assertTrue(timeout.isCancelled());
    }
}
