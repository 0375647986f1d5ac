/*
 * Opens the system content picker for the media kinds that a page's file input accepts, then
 * returns the picked Uris to the WebView. upload builds and starts an ACTION_GET_CONTENT intent
 * under REQUEST_CODE. The host activity must forward its result to onActivityResult, which answers
 * the same filePathCallback and then tells the upload listener.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.chooserutil.FileChooserUtils
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.chooser.acceptsMediaType

/**
 * Picks images, videos or audio (only the kinds the page accepts) with the system content picker.
 */
class MediaFileUploader(
    context: Context, uploadListener: WebViewActivity.FileUploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {
    override fun upload(activity: Activity, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?) {
        Logger.d(TAG, "MediaFileUploader.upload()")
        // When there are no chooser params or the page lists no accept types, the array is empty
        // and all three media kinds are offered.
        val acceptTypes = fileChooserParams?.acceptTypes ?: emptyArray()
        val mimeTypes = MediaType.values()
            .filter { acceptTypes.isEmpty() || acceptsMediaType(acceptTypes, it) }
            .map { it.name.lowercase() + "/*" }
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mimeTypes.singleOrNull() ?: "*/*"
            if (mimeTypes.size > 1) putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
            // Multiple selection is allowed only when the page's input asks for
            // MODE_OPEN_MULTIPLE.
            if (fileChooserParams?.mode == FileChooserParams.MODE_OPEN_MULTIPLE) putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, filePathCallback: ValueCallback<Array<Uri>>?) {
        // Results for other request codes are ignored, and the callback is left for whoever
        // started that request.
        if (requestCode != REQUEST_CODE) return
        // A cancel or a missing result still answers the callback, with null, because a WebView
        // file chooser that is never answered cannot be opened again.
        filePathCallback?.onReceiveValue(
            if (resultCode != Activity.RESULT_OK || data == null) null else FileChooserUtils.getUris(data.clipData, resultCode, data)
        )
        // The listener is told after the callback in every handled case, including a cancel.
        uploadListener.onUploadFinished()
    }

    /** upload requests no permissions. */
    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    }

    companion object {
        const val REQUEST_CODE = 38603
    }
}
