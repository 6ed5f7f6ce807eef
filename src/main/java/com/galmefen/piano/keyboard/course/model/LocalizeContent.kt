/*
 * Holds one language's media path, duration, text and subtitle map.
 */
package com.galmefen.piano.keyboard.course.model

data class LocalizeContent (
    var contentPath: String?,
    var duration: Float? = null,
    var text: String? = null,
    var subtitles: Map<String, String>? = null
)
