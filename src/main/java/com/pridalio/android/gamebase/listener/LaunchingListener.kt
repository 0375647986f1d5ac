package com.pridalio.android.gamebase.listener

/**
 * Marker of everything GamebaseLaunchingManager.addStatusListener accepts; the manager tells each
 * listener the events of the sub-types it implements.
 */
interface LaunchingListener
