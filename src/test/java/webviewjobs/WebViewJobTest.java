/*
 * Exercises the web view paths of AppLifecycle without a server. showWebView either starts
 * WebViewActivity with its configuration as intent extras, or, given a WebViewPopupConfiguration,
 * adds a GamebasePopupWebView to the calling activity's content view. The shared list closed
 * collects each close callback's exception, which is null on a normal close, and schemes records
 * the custom-scheme URLs. closeWebView finishes the web view activity or removes the newest popup.
 * openWebBrowser hands a URL to a VIEW intent.
 */
package webviewjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.pridalio.android.gamebase.AppLifecycle;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.webview.BackPressAction;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;
import com.pridalio.android.gamebase.webview.WebViewActivity;
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewJobTest {
    /**
     * JUnit builds a new instance for each test, so the activity, the AppLifecycle and both lists
     * start fresh every time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AppLifecycle appLifecycle = new AppLifecycle();
    private final List<GamebaseException> closed = new ArrayList<>();
    private final List<String> schemes = new ArrayList<>();

    private ActivityController<WebViewActivity> show(GamebaseWebViewConfiguration config, BackPressAction back) {
        appLifecycle.showWebView(activity, "https://example.test/event", config, null, back,
                closed::add, Collections.singletonList("mygame://"), (url, e) -> schemes.add(url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, started).setup();
    }

    /**
     * A minimal main-frame GET request, used to drive the web view client's
     * shouldOverrideUrlLoading by hand.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void showWebViewOpensTheActivityAndACustomSchemeCallsBackAndCloses() {
        GamebaseWebViewConfiguration config = GamebaseWebViewConfiguration.newBuilder().setTitleText("Event")
                .setBackgroundColor(Color.BLACK).setNavigationBarVisible(false).enableFixedFontSize(true)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).build();
        ActivityController<WebViewActivity> controller = show(config, BackPressAction.GO_BACK_OR_CLOSE);
        WebViewActivity webViewActivity = controller.get();
        Intent intent = webViewActivity.getIntent();
        assertEquals("https://example.test/event", intent.getStringExtra("url"));
        assertEquals("Event", intent.getStringExtra("titleText"));
        assertEquals(Color.BLACK, intent.getIntExtra("backgroundColor", 0));
        assertFalse(intent.getBooleanExtra("navigationBarVisible", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, webViewActivity.getRequestedOrientation());
        // enableFixedFontSize keeps the text zoom at 100 percent.
        assertEquals(100, webViewActivity.getWebView().getSettings().getTextZoom());
        assertEquals("https://example.test/event", shadowOf(webViewActivity.getWebView()).getLastLoadedUrl());

        WebView webView = webViewActivity.getWebView();
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://example.test/next")));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("mygame://reward?id=7")));
        assertEquals(Collections.singletonList("mygame://reward?id=7"), schemes);
        assertTrue(webViewActivity.isFinishing());

        // Once the activity is destroyed, closed holds exactly one entry, and that entry is null.
        controller.pause().stop().destroy();
        assertEquals(1, closed.size());
        assertNull(closed.get(0));
    }

    @Test
    public void backPressFollowsTheActionAndCloseWebViewFinishes() {
        // With IGNORE a back press does nothing, but closeWebView still finishes the activity.
        WebViewActivity ignoring = show(null, BackPressAction.IGNORE).get();
        ignoring.onBackPressed();
        assertFalse(ignoring.isFinishing());
        appLifecycle.closeWebView(activity);
        assertTrue(ignoring.isFinishing());

        WebViewActivity closing = show(null, BackPressAction.GO_BACK_OR_CLOSE).get();
        closing.onBackPressed();
        assertTrue(closing.isFinishing());

        // Without auto close a custom scheme only calls back.
        WebViewActivity staying = show(GamebaseWebViewConfiguration.newBuilder().enableAutoCloseByCustomScheme(false).build(), BackPressAction.IGNORE).get();
        assertTrue(staying.handleUrl("MYGAME://done"));
        assertFalse(staying.isFinishing());
    }

    @Test
    public void popupShowsOverTheActivityAndCloseWebViewClosesTheNewest() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Both calls use the same popup configuration, so each call stacks its own popup on the
        // activity's content view.
        WebViewPopupConfiguration popup = WebViewPopupConfiguration.newBuilder().setCalcRule(1).setWidthDp(340).setHeightDp(286).build();
        appLifecycle.showWebView(activity, "https://example.test/terms", null, popup, BackPressAction.IGNORE, closed::add, null, null);
        appLifecycle.showWebView(activity, "https://example.test/notice", null, popup, BackPressAction.IGNORE, closed::add, null, null);
        assertEquals(2, content.getChildCount());
        GamebasePopupWebView first = (GamebasePopupWebView) content.getChildAt(0);
        assertEquals("https://example.test/terms", shadowOf(first.getWebView()).getLastLoadedUrl());

        // closeWebView removes the newest popup first, so the notice popup goes and the terms
        // popup stays at index 0.
        appLifecycle.closeWebView(activity);
        assertEquals(1, content.getChildCount());
        assertEquals(first, content.getChildAt(0));
        appLifecycle.closeWebView(activity);
        assertEquals(0, content.getChildCount());
        ShadowLooper.idleMainLooper(); // the close callbacks come after closeWebView returns
        assertEquals(2, closed.size());
    }

    @Test
    public void openWebBrowserSendsAViewIntent() {
        // openWebBrowser hands the URL to an ACTION_VIEW intent, with the URL parsed as the
        // intent's data.
        appLifecycle.openWebBrowser(activity, "https://example.test/home");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.test/home"), intent.getData());
    }
}
