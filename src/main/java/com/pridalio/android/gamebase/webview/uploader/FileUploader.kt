/*
 * Shared base for file chooser uploaders. It stores the context and both listeners, resolves the
 * FileProvider authority once at construction, and declares the three entry points the host
 * forwards: upload() first, then the permission and activity results. onDismiss later moves
 * leftover captured images out of app-private storage on an IO coroutine.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.core.content.FileProvider

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.chooserutil.FileChooserUtils
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.webview.WebViewActivity

import kotlinx.coroutines.Dispatchers

abstract class FileUploader(
    val context: Context,
    val uploadListener: WebViewActivity.FileUploadListener,
    val permissionErrorListener: WebViewActivity.PermissionErrorListener,
) {

    companion object {
        const val TAG = "FileUploader"

        /**
         * Names camera temp files and, through contains(), selects them in onDismiss.
         */
        const val FILE_PREFIX = "img_gamebase_"
    }

    /**
     * Computed during construction. getProviderInfo throws NameNotFoundException if the manifest
     * declares no androidx FileProvider for this package, so the subclass constructor fails as
     * well.
     */
    val authority: String = resolveAuthority(context)

    private fun resolveAuthority(context: Context): String {
        val componentName = ComponentName(context, FileProvider::class.java)
        val providerInfo = context.packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA)
        return providerInfo.authority
    }

    abstract fun upload(activity: Activity, filePathCallback: ValueCallback<Array<Uri>>?,
                        fileChooserParams: WebChromeClient.FileChooserParams?)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, filePathCallback: ValueCallback<Array<Uri>>?)

    abstract fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray)

    fun onDismiss(context: Context) {
        Logger.d(TAG, "onDismiss()")
        CoroutineLauncher.launch(Dispatchers.IO) {

            // External Storage is not Mounted.
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                Logger.w(TAG, "Media not mounted, can not access to External storage.")
                return@launch
            }

            // If getExternalFilesDir or listFiles returns null, nothing is copied.
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let { dir ->
                dir.listFiles()?.let {
                    val files = it.filter { file -> file.name.contains(FILE_PREFIX) }
                    files.forEach { file ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On Android 10 and later, the file is deleted only when the
                            // MediaStore copy reports success, so a failed copy is retried on the
                            // next dismiss.
                            val result = FileChooserUtils.copyToMediaStore(context, file, authority)
                            if (result) {
                                Logger.d(TAG, "Copy to mediaStore success. remove temp file ${file.name}")
                                file.delete()
                            }
                        } else {
                            // Below Android 10, the file is copied to the gallery and is not
                            // deleted here.
                            FileChooserUtils.copyToGallery(file, context)
                        }
                    }
                }
            }
        }
    }
}
