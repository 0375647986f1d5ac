package com.pridalio.android.gamebase.observer

import com.pridalio.android.gamebase.serverpush.ServerPushData

/**
 * 서버에서 보낸 ServerPush 정보를 받아볼 수 있는 인터페이스
 */
interface ServerPushListener {
    /**
     * 서버에서 보낸 ServerPush 정보를 받기위한 메소드
     * @param serverPushData ServerPush ServerPushData
     */
    fun onServerPush(serverPushData: ServerPushData)
}
