package com.pridalio.android.gamebase.dimmed

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.pridalio.android.gamebase.base.activity.GamebaseDimmedActivity

// 팝업창과 같이 배경 화면을 dimming 처리한 후 원하는 Activity를 보여줄 때 사용하는 유틸

/**
 * Bacgkround 를 Dimming 한 상태로  Intent를 통해 실행 된 Activity의 수명에 대한 값
 */
const val KEEP_ACTIVITY_ALIVE_EXTRA = "keepActivityAlive"

/**
 * 현재 화면이 있던 Activity가 가지고 있던 SystemUiVisibility 값을 확인하기 위한 값
 */
const val PARENT_UI_VISIBILITY_EXTRA = "parentActivitySystemUiVisibility"

private const val REQUEST_CODE = 0x008D

/**
 * Gamebase 화면을 보여줄 때 사용하는 유틸성 메소드
 * Dimming 처리 후 지정한 class를 띄워주게 된다.
 *
 * @param targetActivity 실행하고자 하는 Activity의 Class 객체
 * @param dimmedColor Dimming 처리할 색상값 (default `#80000000`)
 * @param bundle 실행될 Activity 에서 사용할 데이터
 */
fun Activity.startActivityForResultWithDimmed(
    targetActivity: Class<*>,
    dimmedColor: Int = Color.parseColor("#80000000"),
    bundle: Bundle?,
    requestCode: Int
) {
    val newIntent = Intent(this, GamebaseDimmedActivity::class.java).apply {
        // Passes the caller's system UI visibility flags along to the dimmed screen.
        putExtra(PARENT_UI_VISIBILITY_EXTRA, window.decorView.systemUiVisibility)
        putExtra(GamebaseDimmedActivity.EXTRA_ACTIVITY_AFTER_DIMMED, targetActivity)
        putExtra(GamebaseDimmedActivity.EXTRA_DIMMED_COLOR, dimmedColor)
        putExtra(GamebaseDimmedActivity.EXTRA_REQUEST_CODE_AFTER_DIMMED, requestCode)
        if (bundle != null) {
            // The bundle is merged last, so its keys, such as dimmedColor, override the values set
            // above.
            putExtras(bundle)
        }
    }

    // Posted to the UI thread so this can be called from any thread. The result returns under the
    // fixed REQUEST_CODE, and the caller's requestCode travels only as an extra.
    runOnUiThread {
        startActivityForResult(
            newIntent, REQUEST_CODE,
            ActivityOptions.makeSceneTransitionAnimation(this).toBundle()
        )
    }
}
