/*
 * Runnable that shows a chord as hit on the staff. It hides the timeline's third line and fades
 * the second line from opaque to transparent over one second. It then passes the late and hard
 * flags to showHit on every note view that each staff child maps to the chord.
 */
package app.staff

import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.children
import com.galmefen.piano.keyboard.staff.StaffLayout

class ChordFadeTask(
    private val layout: StaffLayout,
    private val chord: NoteChord,
    private val late: Boolean,
    private val hard: Boolean
) : Runnable {

    override fun run() {
        val timeline = layout.timeline
        timeline.thirdLine.setAlpha(0.0f)
        timeline.secondLine.apply {
            alpha = 1.0f
            val anim = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.0f).apply {
                duration = 1000L
            }
            anim.start()
        }
        val staffGroup = layout.staffGroup
        for (view in staffGroup.children) {
            // Every child of staffGroup must be a StaffView, or this cast throws; a child with no
            // views for this chord gets null and is skipped.
            val staffView = view as StaffView
            val selection = staffView.chordViewsByChord[chord]
            selection?.apply {
                for (note in items) {
                    note.showHit(late, hard)
                }
            }
        }
    }
}
