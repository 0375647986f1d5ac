/*
 * A fixed WebChromeClient.FileChooserParams whose mode, accept types and capture flag come from
 * the constructor, so tests can hand the web chrome client a file request without a real page.
 * Title, filename hint and createIntent all return null, so nothing can depend on them.
 */
package webview;

import android.content.Intent;
import android.webkit.WebChromeClient;

/** The file chooser parameters a page's file input gives to the WebChromeClient. */
class TestChooserParams extends WebChromeClient.FileChooserParams {
    private final String[] acceptTypes;
    private final boolean capture;
    /**
     * Mode 0 is MODE_OPEN, one file; MODE_OPEN_MULTIPLE allows several.
     */
    private final int mode;

    /**
     * Varargs make the accept types an array in the order given, and an empty one when none are
     * passed.
     */
    TestChooserParams(boolean capture, int mode, String... acceptTypes) {
        this.acceptTypes = acceptTypes;
        this.capture = capture;
        this.mode = mode;
    }

    @Override public int getMode() { return mode; }
    @Override public String[] getAcceptTypes() { return acceptTypes; }
    @Override public boolean isCaptureEnabled() { return capture; }
    @Override public CharSequence getTitle() { return null; }
    @Override public String getFilenameHint() { return null; }
    @Override public Intent createIntent() { return null; }
}
