package lessons.flow

import android.os.Bundle
import androidx.navigation.NavDirections
import com.galmefen.piano.keyboard.R

/**
 * The home graph's move from the lessons carousel to a lesson's page, with the lesson's uid and
 * whether the page animates in (the arguments LessonFragmentArgs reads back).
 */
data class StartLessonArgs(val lessonUid: String, val animate: Boolean) : NavDirections {

    override val actionId: Int
        get() = R.id.action_lessonsFragment_to_lessonFragment

    override val arguments: Bundle
        get() = Bundle().apply {
            putString("lessonUid", lessonUid)
            putBoolean("animate", animate)
        }
}
