package app.course3

import androidx.annotation.StringRes
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity

/** The display resources of a pianist level: its name on the level buttons. */
class LevelResources {

    /** MASTER and EXPERT share one name, as they share one button drawable. */
    @StringRes
    fun titleResId(level: BaseCourseEntity.PianistLevel): Int = when (level) {
        BaseCourseEntity.PianistLevel.BEGINNER -> R.string.pianist_level_beginner
        BaseCourseEntity.PianistLevel.INTERMEDIATE -> R.string.pianist_level_intermediate
        BaseCourseEntity.PianistLevel.ADVANCED -> R.string.pianist_level_advanced
        BaseCourseEntity.PianistLevel.MASTER, BaseCourseEntity.PianistLevel.EXPERT -> R.string.pianist_level_master
    }
}
