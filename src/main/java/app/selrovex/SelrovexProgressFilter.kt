package app.selrovex

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.selrovex.model.RecordPromotion
import u5.CourseTask

/**
 * What one songbook row shows of a song: the [task] that plays it at the chosen pianist level
 * (else its first record, as a click on the row picks it), the premium label and the lock.
 */
class SelrovexProgressFilter(val song: CourseTask) {

    val task: Task = PAApp.component.selrovexManagerProvider.get().currentPianistLevel().let { level ->
        song.records.firstOrNull { it.level == level }?.task ?: song.records[0].task
    }

    /** A premium song carries the premium label. */
    val promotion: RecordPromotion
        get() = RecordPromotion(
            PAApp.component.appContext.getString(R.string.song_item_premium_label),
            RecordPromotion.PromotionStyle.ORANGE,
            task.premium,
        )

    /** A song the user may not play now: a click opens the paywall instead. */
    fun isLocked(): Boolean = !task.mayEnterFromSelrovex
}
