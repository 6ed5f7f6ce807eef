/*
 * Maps a text key prefix and a task's type to one of the remote scoring text keys, whose string
 * values name entries in the remote texts file.
 */
package com.galmefen.piano.keyboard.remoteText.model

import com.galmefen.piano.keyboard.course.model.Task

object RemoteTextScoring {

    @JvmStatic
    fun resolveType(prefix: String, task: Task): Type? {
        // Text key suffix chosen by the task's media type.
        val textType = when (task.type.ordinal) {
            0 -> "${prefix}Video"
            1 -> "${prefix}Music"
            2 -> "${prefix}MusicNK"
            else -> throw NoWhenBranchMatchedException()
        }
        // Each value is matched as an exact string. A built key that no value matches yields null,
        // not an error.
        return Type.values().firstOrNull { it.value == textType }
    }

    /**
     * Each value is a key name matched by resolveType; only the Music, MusicNK and Video keys can
     * be reached through it.
     */
    enum class Type(override val value: String) : RemoteText.RemoteTextKey {

        // Music task end.
        TASK_END_TITLE_MUSIC("taskEndTitleMusic"),
        TASK_END_SUBTITLE1_MUSIC("taskEndSubTitle1Music"),
        TASK_END_SUBTITLE2_MUSIC("taskEndSubTitle2Music"),

        // MusicNK task end.
        TASK_END_TITLE_MUSIC_NK("taskEndTitleMusicNK"),
        TASK_END_SUBTITLE1_MUSIC_NK("taskEndSubTitle1MusicNK"),
        TASK_END_SUBTITLE2_MUSICNK("taskEndSubTitle2MusicNK"),

        // Birds task end.
        TASK_END_TITLE_BIRDS("taskEndTitleBirds"),
        TASK_END_SUBTITLE1_BIRDS("taskEndSubTitle1Birds"),
        TASK_END_SUBTITLE2_BIRDS("taskEndSubTitle2Birds"),

        // Video task end.
        TASK_END_TITLE_VIDEO("taskEndTitleVideo"),
        TASK_END_SUBTITLE1_VIDEO("taskEndSubTitle1Video"),
        TASK_END_SUBTITLE2_VIDEO("taskEndSubTitle2Video"),

        // Trivia task end.
        TASK_END_TITLE_TRIVIA("taskEndTitleTrivia"),
        TASK_END_SUBTITLE1_TRIVIA("taskEndSubTitle1Trivia"),
        TASK_END_SUBTITLE2_TRIVIA("taskEndSubTitle2Trivia"),

        // Song task end.
        TASK_END_TITLE_SONG("taskEndTitleSong"),
        TASK_END_SUBTITLE1_SONG("taskEndSubTitle1Song"),
    }
}
