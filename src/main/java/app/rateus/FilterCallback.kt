package app.rateus

import app.filter.LessonFilter
import com.galmefen.piano.keyboard.config.GlobalSettings

/** Records where the rate-us popup was shown: after a lesson (kind 1) or after a task (kind 0). */
class FilterCallback(
    @JvmField val owner: LessonFilter,
    @JvmField val kind: Int,
) : (Any?) -> Unit {
    /**
     * Kind 1 expects the lesson index as an Int; every other kind expects a
     * GlobalSettings.Position, and any other argument makes the cast throw.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            (1) -> {
                owner.userDefaults.addRateUsShownAfterLesson(p1 as Int)
                return
            }
        }

        owner.userDefaults.addRateUsShownAfterTask(p1 as GlobalSettings.Position)
    }
}
