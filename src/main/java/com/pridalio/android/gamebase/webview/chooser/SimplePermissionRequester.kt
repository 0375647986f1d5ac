/*
 * Opens SimplePermissionsActivity with the permissions and the request code as extras. The same
 * code goes to startActivityForResult, so the outcome comes back to the caller's onActivityResult
 * under that code.
 */
package com.pridalio.android.gamebase.webview.chooser

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity

const val REQUEST_CODE_PERMISSIONS = 10

object SimplePermissionRequester {
fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
    val intent = Intent(activity, SimplePermissionsActivity::class.java)
    intent.putExtra(SimplePermissionsActivity.EXTRA_PERMISSIONS, permissions)
    intent.putExtra(SimplePermissionsActivity.EXTRA_REQUEST_CODE, requestCode)
    activity.startActivityForResult(intent, requestCode)
}
}
