/*
 * Lets the user pick files through the system document picker and hands the chosen URIs to the
 * WebView callback. upload() starts an ACTION_OPEN_DOCUMENT intent under a private request code.
 * The host must then route onActivityResult here, which answers filePathCallback and tells
 * uploadListener the upload has finished. No permission is requested, so the permission-result
 * hook does nothing.
 */
package com.pridalio.android.gamebase.webview.chooser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.chooserutil.FileChooserUtils
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.FileUploader

/**
 * 파일선택기를 이용해 파일을 선택하는 Uploader
 */
internal class StorageFileUploader(
    context: Context, uploadListener: WebViewActivity.FileUploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {
    override fun upload(activity: Activity, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?) {
        Logger.d(TAG, "StorageUploader.upload()")

        val filteredMimeTypes = FileChooserUtils.getMimeTypes(fileChooserParams)
        // Null params count as single selection.
        val isMultiple = fileChooserParams?.mode == FileChooserParams.MODE_OPEN_MULTIPLE

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            if (filteredMimeTypes.isNotEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, filteredMimeTypes.toTypedArray())
            }

            if (isMultiple) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }

        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(
        activity: Activity, requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // Results under other codes are ignored, and the callback is left unanswered.
        if (requestCode != REQUEST_CODE) return

        // A cancel or missing data still answers the callback with null, which closes the pending
        // chooser request, and still signals that the upload has finished.
        if (resultCode != Activity.RESULT_OK || data == null) {
            filePathCallback?.onReceiveValue(null)
            uploadListener.onUploadFinished()
        } else {
            val resultUris = FileChooserUtils.getUris(data.clipData, resultCode, data)
            filePathCallback?.onReceiveValue(resultUris)
            uploadListener.onUploadFinished()
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x96C9
    }
}
