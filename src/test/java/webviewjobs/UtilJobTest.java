/*
 * Checks the toast, alert and permission helpers of Gamebase.Util under Robolectric, with no
 * server involved. Each step idles the main looper before reading ShadowToast or
 * ShadowAlertDialog. requestPermissions starts SimplePermissionsActivity, and the test feeds that
 * activity's onRequestPermissionsResult by hand. The helper's callback then receives the result
 * split into a granted list and a denied list.
 */
package webviewjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void toastAndAlertAreShown() {
        Gamebase.Util.showToast(app, "Saved", Toast.LENGTH_LONG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        // The listener receives which button was pressed, so a positive click records
        // BUTTON_POSITIVE.
        Gamebase.Util.showAlert(activity, "Title", "Message", (dialog, which) -> clicks.add(which));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void permissionsAreCheckedAndRequested() {
        List<String> both = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // checkPermissions needs every listed permission. With only RECORD_AUDIO granted, the pair
        // gives false; once CAMERA is granted too, it gives true.
        assertFalse(Gamebase.Util.checkPermissions(app, both));

        List<List<String>> answers = new ArrayList<>();
        // The result is split by position. CAMERA denied and RECORD_AUDIO granted give granted
        // [RECORD_AUDIO] first and denied [CAMERA] second.
        Gamebase.Util.requestPermissions(app, both, (granted, denied) -> {
            answers.add(granted);
            answers.add(denied);
        });
        // An Application context is enough to start SimplePermissionsActivity, and Robolectric
        // records its intent instead of launching it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SimplePermissionsActivity.class.getName(), started.getComponent().getClassName());
        SimplePermissionsActivity activity = Robolectric.buildActivity(SimplePermissionsActivity.class, started).setup().get();
        activity.onRequestPermissionsResult(0, both.toArray(new String[0]),
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(Collections.singletonList(Manifest.permission.RECORD_AUDIO),
                Collections.singletonList(Manifest.permission.CAMERA)), answers);
        // The activity finishes itself once it has reported the result.
        assertTrue(activity.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Gamebase.Util.checkPermissions(app, both));
    }
}
