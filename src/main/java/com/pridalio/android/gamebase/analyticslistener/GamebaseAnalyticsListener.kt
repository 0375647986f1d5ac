package com.pridalio.android.gamebase.analyticslistener

/**
 * Common type of the analytics result callbacks that GamebaseAnalytics keeps.
 */
public interface GamebaseAnalyticsListener
