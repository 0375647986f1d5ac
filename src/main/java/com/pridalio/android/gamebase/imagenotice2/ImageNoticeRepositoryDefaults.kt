/*
 * Declares an empty internal class with no members or behavior.
 */
package com.pridalio.android.gamebase.imagenotice2

internal class ImageNoticeRepositoryDefaults
