package com.pridalio.android.gamebase.chooserutil

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient.FileChooserParams
import androidx.annotation.RequiresApi
import com.pridalio.android.gamebase.base.log.Logger
import java.io.File

/**
 * File chooser helpers: the MIME types a page accepts, the URIs a picker returned, and moving a
 * captured image into the shared pictures.
 */
object FileChooserUtils {
    private const val TAG = "FileChooserUtils"

    /** The accept types as MIME types; extensions are looked up, unknown entries dropped. */
    fun getMimeTypes(fileChooserParams: FileChooserParams?): List<String> =
        (fileChooserParams?.acceptTypes ?: emptyArray()).mapNotNull {
            val type = it.trim()
            when {
                type.contains("/") -> type
                type.startsWith(".") -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1).lowercase())
                else -> null
            }
        }.distinct()

    /** Every URI of a multiple choice, or the single one of the result. */
    fun getUris(clipData: ClipData?, resultCode: Int, data: Intent): Array<Uri>? {
        // A multiple selection arrives in clipData, and this branch returns its URIs without
        // looking at resultCode.
        if (clipData != null && clipData.itemCount > 0) {
            return Array(clipData.itemCount) { clipData.getItemAt(it).uri }
        }
        // parseResult gives null when the result is not RESULT_OK, so a cancelled pick yields
        // null.
        return FileChooserParams.parseResult(resultCode, data)
    }

    /** Copies the image into MediaStore's Pictures; true when the copy is complete. */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun copyToMediaStore(context: Context, file: File, authority: String): Boolean {
        // authority is only written to the log.
        Logger.d(TAG, "copyToMediaStore(${file.name}) from $authority")
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            // The MIME type is always image/jpeg, whatever the file holds.
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        // A refused insert returns false before any stream is opened.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return try {
            // use closes both streams, even when the copy fails. A null output stream gives false;
            // a completed copy gives true.
            resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } != null
        } catch (e: Exception) {
            Logger.w(TAG, "copyToMediaStore failed: ${e.message}")
            // Removes the row just inserted, so a failed copy leaves no empty picture entry
            // behind.
            resolver.delete(uri, null, null)
            false
        }
    }

    /** Moves the image into the public Pictures directory and tells the media scanner. */
    @Suppress("DEPRECATION")
    fun copyToGallery(file: File, context: Context) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val target = File(dir, file.name)
        try {
            dir.mkdirs()
            // overwrite replaces any picture of the same name. copyTo throws before delete is
            // reached, so the source is removed only after a full copy.
            file.copyTo(target, overwrite = true)
            file.delete()
            // Tells the media scanner about the new file so that galleries list it.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)))
        } catch (e: Exception) {
            // Failures are only logged; the caller gets no result.
            Logger.w(TAG, "copyToGallery failed: ${e.message}")
        }
    }
}
