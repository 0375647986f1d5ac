/*
 * Declares an empty internal class with no members.
 */
package com.pridalio.android.gamebase.analyticsimpl

internal class AnalyticsDefaults
