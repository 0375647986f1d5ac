/*
 * Picks which FileUploader handles a WebView file-chooser request by looking at its chooser
 * parameters. The factory keeps no state, and each call builds a new uploader from the same
 * context and the same two listeners.
 */
package com.pridalio.android.gamebase.webview.chooser

import android.content.Context
import android.webkit.WebChromeClient.FileChooserParams
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.CameraCaptureUploader
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import com.pridalio.android.gamebase.webview.uploader.MediaFileUploader

class FileUploaderFactory {
    companion object {
        fun createUploader(
            context: Context,
            fileChooserParams: FileChooserParams?,
            uploadListener: WebViewActivity.FileUploadListener,
            permissionErrorListener: WebViewActivity.PermissionErrorListener
        ): FileUploader = when {
            fileChooserParams == null -> StorageFileUploader(context, uploadListener, permissionErrorListener)
            fileChooserParams.isCaptureEnabled -> CameraCaptureUploader(context, uploadListener, permissionErrorListener)
            acceptsOnlyMedia(fileChooserParams.acceptTypes) -> MediaFileUploader(context, uploadListener, permissionErrorListener)
            else -> StorageFileUploader(context, uploadListener, permissionErrorListener)
        }
    }
}
