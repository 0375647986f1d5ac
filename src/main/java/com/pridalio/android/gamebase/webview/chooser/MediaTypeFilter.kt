/*
 * Classifies the accept types of a file chooser against fixed audio, image and video MIME prefixes
 * and file extensions, for deciding which uploader to use.
 */
package com.pridalio.android.gamebase.webview.chooser

import com.pridalio.android.gamebase.webview.uploader.MediaType

private val mediaTypePrefixes = setOf("audio", "image", "video")

private val imageExtensions = setOf(
    ".avif", ".bmp", ".gif", ".ico", ".jpeg", ".jpg",
    ".png", ".svg", ".tif", ".tiff", ".webp"
)

private val videoExtensions = setOf(
    ".avi", ".mp4", ".mpeg", ".ogv", ".ts", ".webm", ".3gp", ".3g2"
)

private val audioExtensions = setOf(
    ".aac", ".mid", ".midi", ".mp3", ".mpeg", ".oga",
    ".opus", ".wav", ".weba", ".3gp", ".3g2"
)

/**
 * ".mpeg", ".3gp" and ".3g2" appear in both the video and audio sets, and the set union keeps one
 * copy of each.
 */
private val mediaExtensions = imageExtensions + videoExtensions + audioExtensions

fun acceptsOnlyMedia(acceptTypes: Array<String>): Boolean {
    acceptTypes.forEach {
        if (it.contains("/")) {
            if (!mediaTypePrefixes.contains(it.substringBefore("/"))) {
                return false
            }
        } else if (it.contains(".")) {
            if (!mediaExtensions.contains(it)) {
                return false
            }
        } else {
            return false
        }
    }
    return true
}

/**
 * Returns true as soon as any entry matches the target, and an empty array gives false. ".3gp"
 * matches both VIDEO and AUDIO.
 */
fun acceptsMediaType(acceptTypes: Array<String>, targetType: MediaType): Boolean {
    val (extensions, prefix) = when (targetType) {
        MediaType.IMAGE -> imageExtensions to "image"
        MediaType.VIDEO -> videoExtensions to "video"
        MediaType.AUDIO -> audioExtensions to "audio"
    }

    acceptTypes.forEach {
        if (it.contains("/")) {
            val typePrefix = it.substringBefore("/")
            if (prefix == typePrefix) return true
        } else if (it.contains(".") && extensions.contains(it)) {
            return true
        }
    }
    return false
}
