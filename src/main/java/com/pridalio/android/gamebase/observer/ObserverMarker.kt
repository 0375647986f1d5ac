package com.pridalio.android.gamebase.observer

/**
 * Observer 인터페이스의 부모
 */
interface ObserverMarker
