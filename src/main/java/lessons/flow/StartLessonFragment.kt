package lessons.flow

internal data class StartLessonFragment(
    val lessonUid: String,
    val animate: Boolean,
)
