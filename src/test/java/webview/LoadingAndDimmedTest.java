/*
 * Exercises two UI helpers against a plain Robolectric activity. LoadingOverlay adds an animated
 * container to android.R.id.content and removes it on hide. The dimmed launcher opens
 * GamebaseDimmedActivity, which starts the real target and relays its result. The main looper is
 * idled before views are counted, so work posted there has run first.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pridalio.android.gamebase.base.activity.GamebaseDimmedActivity;
import com.pridalio.android.gamebase.dimmed.DimmedActivityLauncherKt;
import com.pridalio.android.gamebase.loading.LoadingOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadingAndDimmedTest {
    /**
     * An empty activity, used only as the class the dimmed activity should start.
     */
    public static class TargetActivity extends Activity { }

    /**
     * JUnit makes a new instance per test, so each test gets its own activity with an empty
     * content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadingOverlayAnimatesOverTheContentUntilHidden() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        LoadingOverlay overlay = new LoadingOverlay();
        overlay.showPlain(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
        FrameLayout container = (FrameLayout) content.getChildAt(0);
        // The container's first child has an AnimationDrawable background, and it is already
        // running once shown.
        assertTrue(((AnimationDrawable) container.getChildAt(0).getBackground()).isRunning());

        overlay.hide();
        shadowOf(Looper.getMainLooper()).idle();
        // Hide takes the whole container out of the content view.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void showingAgainReplacesTheOverlaySoHideLeavesNone() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        LoadingOverlay overlay = new LoadingOverlay();
        overlay.showPlain(activity);
        // A second show before the looper runs must not stack a second container.
        overlay.showPlain(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
        overlay.showPlain(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing again after the first is attached still replaces it rather than adding one.
        assertEquals(1, content.getChildCount());

        overlay.hide();
        shadowOf(Looper.getMainLooper()).idle();
        // With only one overlay attached, one hide leaves the content empty.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void dimmedLauncherStartsTheTargetOverADimmedActivityAndPassesItsResultBack() {
        Bundle bundle = new Bundle();
        bundle.putString("page", "terms");
        // The final argument 7 is the request code meant for the target, not for the dimmed
        // activity.
        DimmedActivityLauncherKt.startActivityForResultWithDimmed(activity, TargetActivity.class, Color.RED, bundle, 7);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult dimmed = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamebaseDimmedActivity.class.getName(), dimmed.intent.getComponent().getClassName());
        // The dimmed activity is started under its own request code, with the target class, color
        // and target request code passed as extras.
        assertEquals(0x8D, dimmed.requestCode);
        assertSame(TargetActivity.class, dimmed.intent.getSerializableExtra("activityAfterDimmed"));
        assertEquals(Color.RED, dimmed.intent.getIntExtra("dimmedColor", 0));
        assertEquals(7, dimmed.intent.getIntExtra("requestCodeAfterDimmed", 0));

        // Creating the dimmed activity from that intent is enough to make it start the target.
        GamebaseDimmedActivity dimmedActivity = Robolectric.buildActivity(GamebaseDimmedActivity.class, dimmed.intent).setup().get();
        ShadowActivity.IntentForResult target = shadowOf(dimmedActivity).getNextStartedActivityForResult();
        assertEquals(TargetActivity.class.getName(), target.intent.getComponent().getClassName());
        assertEquals(7, target.requestCode);
        // The caller's bundle extras reach the target intent, and the target is started with
        // request code 7.
        assertEquals("terms", target.intent.getStringExtra("page"));

        shadowOf(dimmedActivity).receiveResult(target.intent, Activity.RESULT_OK, new Intent().putExtra("agreed", true));
        assertTrue(dimmedActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dimmedActivity).getResultCode());
        // Once the target answers, the dimmed activity finishes and passes on both the result code
        // and the data unchanged.
        assertTrue(shadowOf(dimmedActivity).getResultIntent().getBooleanExtra("agreed", false));
    }
}
