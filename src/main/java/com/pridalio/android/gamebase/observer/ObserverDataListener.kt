package com.pridalio.android.gamebase.observer

/**
 * Observer로부터 모든 정보를 받아볼 수 있는 리스너
 */
interface ObserverDataListener : ObserverMarker {
    /**
     *  Observer로부터 받은 정보를 전달 받기 위한 메소드
     *
     *  @param data [ObserverData]
     */
    fun onObserverData(data: ObserverData)
}
