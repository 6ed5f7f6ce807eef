package lessons.flow

import logging.AppLogger
import com.galmefen.piano.keyboard.lessons.LessonsFragment

/**
 * Kind 0, the only one the app builds (through the fragment and action form): reveals the progress
 * to a lesson. The other kinds were library copies (login results, listener sets, events) and are
 * gone. The secondary constructors only reorder their arguments.
 */
class LessonsDelayedTask private constructor(val kind: Int, val level: Int, val data1: Any?, val data2: Any?) : Runnable {
    constructor(data1: Any?, data2: Any?, level: Int, kind: Int) : this(kind, level, data1, data2)
    constructor(data1: Any?, level: Int, data2: Any?, kind: Int) : this(kind, level, data1, data2)
    constructor(level: Int, fragment: LessonsFragment, action: LessonsRevealAction) : this(0, level, fragment, action)

    override fun run() {
        val i = level
        val obj = data2
        val obj1 = data1
        when (kind) {
            0 -> {
                val logger = AppLogger.tree
                logger.tag("LessonsFragment")
                logger.debug("revealProgressToLesson: level index: $i")

                (obj1 as LessonsFragment).smoothScrollToLevel(i, 3.5f)

                val vc = obj1.vc
                // The flag is cleared before the action runs, so later kind 1 reveals skip the
                // scroll and show the popup directly.
                vc.userDefaults.shouldAnimateUserPianoExperiencePreview = false
                (obj as LessonsRevealAction).invoke()
            }
        }
    }
}
