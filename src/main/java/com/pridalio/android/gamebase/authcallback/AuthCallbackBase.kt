package com.pridalio.android.gamebase.authcallback

/**
 * Marker of every listener that GamebaseAuthImpl keeps; AuthCallback is the one it notifies.
 */
interface AuthCallbackBase
