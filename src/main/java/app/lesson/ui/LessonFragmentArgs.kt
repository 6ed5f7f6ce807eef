/*
 * Rebuilds the lesson screen's navigation arguments from a bundle, reading each key only if it is
 * present.
 */
package app.lesson.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class LessonFragmentArgs(
    val lessonUid: String,
    val animate: Boolean
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LessonFragmentArgs {
            bundle.setClassLoader(LessonFragmentArgs::class.java.classLoader)
            // A missing lessonUid becomes the literal text "null" and a missing animate becomes
            // true, but a lessonUid key holding null throws IllegalArgumentException.
            return LessonFragmentArgs(
                lessonUid = if (bundle.containsKey("lessonUid"))
                    bundle.getString("lessonUid")
                        ?: throw IllegalArgumentException(
                            "Argument \"lessonUid\" is marked as non-null but was passed a null value."
                        )
                else
                    "null",
                animate = if (bundle.containsKey("animate"))
                    bundle.getBoolean("animate")
                else
                    true
            )
        }
    }
}
