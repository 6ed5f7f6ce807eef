package defaults

import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity

/** What onboarding's answers store in UserDefaults. */
class UserDefaultsHelper(val userDefaults: UserDefaults) {
    /** The pianist level the user told of (a PianistLevel name; unknown names are BEGINNER). */
    fun setPianistLevel(level: String) {
        userDefaults.selectedSelrovexPianistLevel = BaseCourseEntity.PianistLevel.fromString(level)
    }
}
