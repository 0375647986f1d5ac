/*
 * Runs the camera branch of a web page's file chooser. upload() checks for a camera, then either
 * launches the capture activity at once or requests the CAMERA permission and launches later from
 * onRequestPermissionsResult. Before launch, createImageUri records a temp file in the app's
 * external Pictures directory and turns it into a FileProvider URI that the camera writes into.
 * onActivityResult hands that URI, or null on cancel, to the WebView callback. The chooser
 * callback and pending URI are kept as fields because the permission and activity results arrive
 * in later, separate calls on the same instance.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.core.content.FileProvider

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.PermissionsUtil
import com.pridalio.android.gamebase.webview.chooser.REQUEST_CODE_PERMISSIONS
import com.pridalio.android.gamebase.webview.chooser.SimplePermissionRequester
import com.pridalio.android.gamebase.webview.WebViewActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Camera capture flow: feature check, permission, temp file URI, camera launch. Every exit ends in
 * one callback value and uploadListener.onUploadFinished().
 */
class CameraCaptureUploader(
    context: Context,
    uploadListener: WebViewActivity.FileUploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {

    companion object {
        const val TAG = "CameraCaptureUploader"
    }

    /**
     * Saved in upload() for the permission path. onActivityResult uses the callback passed to it
     * instead.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set before each camera launch and read in onActivityResult. The result Intent is never
     * consulted, because the image is written to this URI.
     */
    private var pendingUri: Uri? = null
    /**
     * Kept so a cancelled capture can delete it. On success the file is left for
     * FileUploader.onDismiss to handle.
     */
    private var tempFile: File? = null

    override fun upload(
        activity: Activity, filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        // Camera does not exist.
        if (!hasCameraFeature()) {
            Logger.d(TAG, "CAMERA not exist")
            // A missing camera reports the feature constant, while a denied permission reports
            // CAMERA, so the two failures carry different values.
            permissionErrorListener.onPermissionError(PackageManager.FEATURE_CAMERA_ANY)
            completeWithNull(filePathCallback)
            return
        }

        Logger.d(TAG, "CameraCaptureUploader.upload()")
        this.filePathCallback = filePathCallback
        // When request permission to take a photo via camera. Permission Handling.
        if (shouldRequestCameraPermission(activity)) {
            // shouldRequestCameraPermission returns true when the camera is usable now, meaning no
            // runtime permission is needed or it is already granted. So this branch launches
            // directly, whatever the name suggests.
            pendingUri = createImageUri(activity)
            if (pendingUri == null) {
                Logger.w(TAG, "external storage is currently not available.")
                completeWithNull(filePathCallback)
                return
            }
            launchCamera(activity, pendingUri)
        } else {
            // The launch is deferred to onRequestPermissionsResult, which answers through the
            // stored filePathCallback.
            SimplePermissionRequester.requestPermissions(activity, arrayOf(CAMERA), REQUEST_CODE_PERMISSIONS)
        }
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?,
    ) {
        // Request code of the camera capture activity.
        if (requestCode != 38602) return

        // handle cancel.
        if (resultCode != Activity.RESULT_OK) {
            // Any non-OK result, such as RESULT_CANCELED when the user backs out, answers the page
            // with null and deletes the file the camera may have started.
            completeWithNull(filePathCallback)
            // remove temp file.
            Logger.d(TAG, "Upload cancel. remove temp file $pendingUri")
            tempFile?.delete()
            tempFile = null
            return
        }

        // run and use filePathCallback.onReceiveValue()
        pendingUri?.let {
            // If pendingUri is null, the page still gets an answer (null), so the callback is
            // completed on this path too.
            filePathCallback?.onReceiveValue(arrayOf(it))
        } ?: filePathCallback?.onReceiveValue(null)
        uploadListener.onUploadFinished()
    }

    override fun onRequestPermissionsResult(
        activity: Activity, requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        // Request code of the camera permission request.
        if (requestCode != REQUEST_CODE_PERMISSIONS) return

        // Only the first entry is checked, since a single permission was requested. Empty results,
        // as after an interrupted request, count as denied.
        if (!isPermissionGranted(grantResults)) {
            permissionErrorListener.onPermissionError(CAMERA)
            completeWithNull(this.filePathCallback)
            return
        }

        Logger.d(TAG, "onRequestPermissionResult: cameraPermissionGranted!")
        // Repeats the direct path in upload(): build the URI, stop with null if storage is
        // unavailable, otherwise launch.
        pendingUri = createImageUri(activity)
        if (pendingUri == null) {
            completeWithNull(this.filePathCallback)
            return
        }
        launchCamera(activity, pendingUri)
    }

    private fun hasCameraFeature(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    private fun createImageUri(context: Context): Uri? {
        // Create temp file.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // The pattern yields 15 characters (8 date digits, an underscore and 6 time digits).
        // Locale.US keeps those digits ASCII under any device locale. The prefix is what onDismiss
        // later matches.
        val fileName = "${FILE_PREFIX}${timeStamp}.jpg"

        // External Storage is not Mounted.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) return null
        // Only a File object is made here. Nothing exists on disk until the camera writes through
        // the URI.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file = File(dir, fileName)

        Logger.d(TAG, "create File ${file.absolutePath}")
        // Recorded before the URI is built, so a later cancel can delete it.
        tempFile = file
        // Yields a content URI under the authority resolved in FileUploader.
        return FileProvider.getUriForFile(context, authority, file)
    }

    private fun shouldRequestCameraPermission(context: Context): Boolean {
        // 1. Camera permission is not required.
        if (!PermissionsUtil.isPermissionRequired(context, CAMERA)) return true
        // 2. has camera permission already.
        return PermissionsUtil.hasPermission(context, CAMERA)
    }

    private fun launchCamera(activity: Activity, target: Uri?) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, target)
            // These flags let the external camera app read and write through the content URI
            // without holding a storage permission of its own.
            addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
        // This code must match the one checked at the top of onActivityResult, or the result is
        // ignored.
        activity.startActivityForResult(intent, 38602)
    }

    /**
     * WebView expects its file chooser callback to be answered; null tells the page nothing was
     * chosen. The listener is then told the flow has ended.
     */
    private fun completeWithNull(callback: ValueCallback<Array<Uri>>?) {
        callback?.onReceiveValue(null)
        uploadListener.onUploadFinished()
    }

    /**
     * Reads only the first grant result, so it reflects the single permission requested.
     */
    private fun isPermissionGranted(grantResults: IntArray) =
        grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
}
