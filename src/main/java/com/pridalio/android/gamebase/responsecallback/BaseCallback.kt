package com.pridalio.android.gamebase.responsecallback

/**
 * Common type of the SDK's listener interfaces, so one set can hold listeners of several kinds.
 */
interface BaseCallback
