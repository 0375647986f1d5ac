package com.pridalio.android.gamebase.observer

/**
 * 제네릭을 수신할 수 있는 Handler 인터페이스
 */
interface GenericHandler {
    /**
     * The type is chosen per call, so implementations receive the data unchecked and possibly
     * null.
     */
    fun <T> handle(data: T?)
}
