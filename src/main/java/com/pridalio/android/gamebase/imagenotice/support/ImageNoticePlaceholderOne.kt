/*
 * Declares an empty internal class with no members or behaviour.
 */
package com.pridalio.android.gamebase.imagenotice.support

internal class ImageNoticePlaceholderOne
