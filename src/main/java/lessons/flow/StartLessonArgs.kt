package lessons.flow

import android.os.Bundle
import androidx.navigation.NavDirections
import com.galmefen.piano.keyboard.R

/** The way from the lessons carousel to a lesson's page, with the page's arguments. */
internal data class StartLessonArgs(
    val lessonUid: String,
    val animate: Boolean,
) : NavDirections {

    override val actionId: Int
        get() = R.id.action_lessonsFragment_to_lessonFragment

    override val arguments: Bundle
        get() = Bundle().apply {
            putString("lessonUid", lessonUid)
            putBoolean("animate", animate)
        }
}
