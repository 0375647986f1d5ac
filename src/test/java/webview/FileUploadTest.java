/*
 * Covers how the web view's file chooser picks an uploader from the page's capture flag and accept
 * types, and the full round trips that follow. A page request goes through the WebChromeClient's
 * onShowFileChooser. That starts a document picker, or a permission request followed by the
 * camera. Each activity result is fed back through Robolectric. Every answer reaches the page
 * through one ValueCallback, which appends it to a list, so tests check both the order and the
 * content of what the page got, including null for a cancel or a denial.
 */
package webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity;
import com.pridalio.android.gamebase.webview.WebViewActivity;
import com.pridalio.android.gamebase.webview.chooser.FileUploaderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    /**
     * Each entry is one answer given to the page, in order; a null entry means the chooser ended
     * without files.
     */
    private final List<Uri[]> results = new ArrayList<>();
    private final ValueCallback<Uri[]> callback = results::add;

    /**
     * Passing the intent from the activity's own factory makes setup run create, start and resume
     * with the extras it expects.
     */
    private WebViewActivity openWebView() {
        Intent intent = WebViewActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "https://example.test/form", null);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private void chooseFile(WebViewActivity activity, WebChromeClient.FileChooserParams params) {
        WebView webView = activity.getWebView();
        // The page's file input goes through this client call, and true means the client took over
        // the request and will answer through callback.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params));
    }

    private String uploaderFor(WebChromeClient.FileChooserParams params) {
        // Both lambdas do nothing, so only the uploader choice is compared, by simple class name.
        return FileUploaderFactory.Companion.createUploader(RuntimeEnvironment.getApplication(), params,
                () -> { }, permission -> { }).getClass().getSimpleName();
    }

    @Test
    public void uploaderKindFollowsCaptureAndAcceptTypes() {
        // With no parameters at all the storage uploader is chosen.
        assertEquals("StorageFileUploader", uploaderFor(null));
        // Capture wins over the accept types, so even a PDF-only input gets the camera uploader.
        assertEquals("CameraCaptureUploader", uploaderFor(new TestChooserParams(true, 0, "application/pdf")));
        // An image type together with a video extension still gets the media uploader.
        assertEquals("MediaFileUploader", uploaderFor(new TestChooserParams(false, 0, "image/*", ".mp4")));
        // Mixing image with a non-media type drops back to storage.
        assertEquals("StorageFileUploader", uploaderFor(new TestChooserParams(false, 0, "image/*", "application/pdf")));
        // A bare uppercase extension with no MIME type also gets the storage uploader.
        assertEquals("StorageFileUploader", uploaderFor(new TestChooserParams(false, 0, ".JPG")));
    }

    @Test
    public void documentChooserResultIsHandedBackToThePage() {
        WebViewActivity activity = openWebView();
        // MODE_OPEN_MULTIPLE should show up as EXTRA_ALLOW_MULTIPLE on the picker intent.
        chooseFile(activity, new TestChooserParams(false, WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "application/pdf"));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        // The result comes back under this request code, so it must match what the activity
        // dispatches on.
        assertEquals(0x96C9, started.requestCode);
        assertArrayEquals(new String[]{"application/pdf"}, started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri a = Uri.parse("content://docs/a.pdf");
        Uri b = Uri.parse("content://docs/b.pdf");
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("files", a);
        clip.addItem(new ClipData.Item(b));
        // A multi-select result arrives as ClipData with one item per file, and the page should
        // get all of them in item order.
        data.setClipData(clip);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(1, results.size());
        assertArrayEquals(new Uri[]{a, b}, results.get(0));

        // A cancelled chooser still answers the page, with null.
        chooseFile(activity, new TestChooserParams(false, 0, "application/pdf"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The cancel is the second answer, so it lands at index 1 as null and does not leave the
        // page waiting.
        assertNull(results.get(1));
    }

    @Test
    public void cameraCaptureAsksForThePermissionThenWritesIntoTheFileProvider() {
        // A camera feature and mounted external storage are both set, so the capture path is
        // available on this device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebViewActivity activity = openWebView();
        chooseFile(activity, new TestChooserParams(true, 0, "image/*"));

        ShadowActivity.IntentForResult permission = shadowOf(activity).getNextStartedActivityForResult();
        // Capture first goes through SimplePermissionsActivity, with the permissions in its
        // "permissions" extra.
        assertEquals(SimplePermissionsActivity.class.getName(), permission.intent.getComponent().getClassName());
        assertEquals(10, permission.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, permission.intent.getStringArrayExtra("permissions"));

        // SimplePermissionsActivity answers with its activity result.
        SimplePermissionsActivity permissionsActivity = Robolectric.buildActivity(SimplePermissionsActivity.class, permission.intent).setup().get();
        permissionsActivity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The permission activity's own result code and intent are relayed to the web view, as
        // Android would deliver them.
        shadowOf(activity).receiveResult(permission.intent, shadowOf(permissionsActivity).getResultCode(), shadowOf(permissionsActivity).getResultIntent());

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is started only after the grant arrives, under its own request code.
        assertEquals(38602, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pridalio.android.gamebase.fileprovider", output.getAuthority());
        // The photo target is a file-provider content URI whose file name starts with
        // "img_gamebase_".
        assertTrue(output.getLastPathSegment().startsWith("img_gamebase_"));

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The camera returned no data, yet the page still gets the output URI it supplied, since
        // the picture was written there.
        assertArrayEquals(new Uri[]{output}, results.get(0));

        // A denial answers the page with null.
        chooseFile(activity, new TestChooserParams(true, 0, "image/*"));
        // A denial built in the same extras shape the permission activity returns; RESULT_OK alone
        // does not count as a grant.
        Intent denied = new Intent().putExtra("permissions", new String[]{Manifest.permission.CAMERA})
                .putExtra("grantResults", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, denied);
        // The denial answers the page with null as its second entry, and no camera is started.
        assertNull(results.get(1));
    }
}
