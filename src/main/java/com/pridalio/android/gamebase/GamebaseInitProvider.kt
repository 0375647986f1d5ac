/*
 * Activates the Gamebase SDK when Android creates this provider, using the provider's context. It
 * serves no data, so every query, getType, insert, delete and update call returns null or 0.
 * Logging runs at VERBOSE during setup, then the earlier level is restored.
 */
package com.pridalio.android.gamebase

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.nhncloudlogger.GamebaseToastLogger

/**
 * This Provider will try to active GamebaseCore automatically.
 */
@Keep
class GamebaseInitProvider : ContentProvider() {
  companion object {
    private const val TAG = "GamebaseInitProvider"
  }

  override fun onCreate(): Boolean {
    // 로그 초기화
    val initLogLevel = Logger.getLogLevel()
    // The level is raised before the loggers are set up so every setup step below is logged;
    // initLogLevel keeps the level to restore.
    Logger.setLogLevel(Log.VERBOSE)
    LogPolicyManager.initLogger()

    Logger.d(TAG, "Try to active Gamebase SDK.")

    if (context != null) {
      val applicationContext: Context = context!!

      // 로그 초기화 (외부 Logger)
      GamebaseToastLogger.initializeFromManifest(applicationContext) { }

      // Gamebase SDK activation.
      GamebaseCore.getInstance().activeApp(applicationContext)
    } else {
      Logger.v(TAG, "Context should not be null.")
    }

    // 로그 레벨이 그대로라면 초기 로그 레벨로 되돌린다.
    if (Logger.getLogLevel() == Log.VERBOSE) {
      Logger.setLogLevel(initLogLevel)
    }

    return false
  }

  override fun query(
    uri: Uri,
    projection: Array<String>?,
    selection: String?,
    selectionArgs: Array<out String>?,
    sortOrder: String?
  ): Cursor? {
    return null
  }

  override fun getType(uri: Uri): String? {
    return null
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri? {
    return null
  }

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
    return 0
  }

  override fun update(
    uri: Uri,
    values: ContentValues?,
    selection: String?,
    selectionArgs: Array<out String>?
  ): Int {
    return 0
  }
}
