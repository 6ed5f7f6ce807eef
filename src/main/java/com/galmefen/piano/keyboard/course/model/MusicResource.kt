/*
 * Describes a music composition as a prefetched Resource without subtype.
 */
package com.galmefen.piano.keyboard.course.model

/**
 * Only EN is localized, so other device languages fall back to it.
 */
class MusicResource(
    uid: String,
    type: Type,
    contentPath: String?,
    val FBGSongId: String,  // ID of music composition
    val divisions: Int, // Divisions per 1/4 note
    val duration: Float

): Resource(
    uid,
    type,
    prefetched = true,
    localizations = mapOf("EN" to LocalizeContent(contentPath = contentPath)),
    subtype = null
)
