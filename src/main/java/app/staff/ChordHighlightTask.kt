/*
 * Marks one chord across every staff in a layout, run as a Runnable. It walks each child of
 * `layout.staffGroup` as a `StaffView` and finds the chord's view through `chordViewsByChord`. It
 * then pushes a new `ChordState` into each chord item and its note views and asks for a redraw.
 * The miss branch also resets the timeline lines and recolours the chord. The fallback branch
 * changes no state and only starts hint animations.
 */
package app.staff

import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.children
import com.galmefen.piano.keyboard.staff.ChordState
import com.galmefen.piano.keyboard.staff.StaffLayout

/**
 * Updates the views of [chord] on every staff of [layout]; [mode] selects
 * disabled hit (0), miss (1), disabled miss (2) or the hint animation (any other value).
 */
class ChordHighlightTask(
    private val layout: StaffLayout,
    private val chord: NoteChord,
    private val mode: Int
) :
    Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val staffGroup = layout.staffGroup
                // The child count is read once, when the range is built. Every child is cast to
                // `StaffView`, so any other child type throws `ClassCastException`. Staves that
                // hold no view for this chord are skipped.
                for (staffIndex in 0 until layout.staffGroup.children.count()) {
                    val staff = staffGroup.getChildAt(staffIndex) as StaffView
                    val chordView = staff.chordViewsByChord[chord] ?: continue

                    for (chordIndex in 0 until chordView.items.size) {
                        // `elementAt` returns items by position; when `items` is not a `List`,
                        // each call walks the collection from its start.
                        val chordViewItem = chordView.items.elementAt(chordIndex)
                        chordViewItem.state = ChordState.DISABLED_HIT
                        for (noteIndex in 0 until chordViewItem.noteViews.size) {
                            // The note views are drawn by the chord view, not its children.
                            val noteView = chordViewItem.noteViews[noteIndex] as NoteView
                            noteView.state = ChordState.DISABLED_HIT
                            // The drawable state is refreshed first, so the redraw that
                            // `postInvalidate` queues (it may be called off the UI thread) paints
                            // the new state.
                            noteView.drawableStateChanged()
                            noteView.postInvalidate()
                        }
                    }
                }
            }
            1 -> {
                val timeline = layout.timeline
                // The second line is hidden at once, and the third starts fully opaque and fades
                // to 0 over 1000 ms.
                timeline.secondLine.setAlpha(0f)
                timeline.thirdLine.setAlpha(1f)
                ObjectAnimator.ofFloat(timeline.thirdLine, View.ALPHA, 1f, 0f).apply {
                    duration = 1000L
                    start()
                }

                val staffGroup = layout.staffGroup
                for (staffIndex in 0 until layout.staffGroup.children.count()) {
                    val staff = staffGroup.getChildAt(staffIndex) as StaffView
                    val chordView = staff.chordViewsByChord[chord] ?: continue

                    for (chordIndex in 0 until chordView.items.size) {
                        val chordViewItem = chordView.items.elementAt(chordIndex)
                        chordViewItem.state = ChordState.MISS
                        // The fill turns to `error_color`, and `hitPlayed` is set to true, which
                        // this branch alone does.
                        chordViewItem.fillPaint.color =
                            chordViewItem.context.getColor(com.galmefen.piano.keyboard.R.color.error_color)
                        chordViewItem.hitPlayed = true
                        for (noteIndex in 0 until chordViewItem.noteViews.size) {
                            val noteView = chordViewItem.noteViews[noteIndex] as NoteView
                            noteView.state = ChordState.MISS
                            // The top-layer drawable receives the miss state's value directly,
                            // before the general drawable refresh.
                            noteView.staticHitTopLayerNoteDrawable.setState(noteView.state.value)
                            noteView.drawableStateChanged()
                            noteView.postInvalidate()
                            // Unlike `postInvalidate`, `invalidate` must run on the UI thread.
                            chordViewItem.invalidate()
                        }
                    }
                }
            }
            2 -> {
                val staffGroup = layout.staffGroup
                for (staffIndex in 0 until layout.staffGroup.children.count()) {
                    val staff = staffGroup.getChildAt(staffIndex) as StaffView
                    val chordView = staff.chordViewsByChord[chord] ?: continue

                    for (chordIndex in 0 until chordView.items.size) {
                        val chordViewItem = chordView.items.elementAt(chordIndex)
                        // This mirrors the disabled-hit branch with `DISABLED_MISS`; fill colour
                        // and `hitPlayed` stay unchanged.
                        chordViewItem.state = ChordState.DISABLED_MISS
                        for (noteIndex in 0 until chordViewItem.noteViews.size) {
                            val noteView = chordViewItem.noteViews[noteIndex] as NoteView
                            noteView.state = ChordState.DISABLED_MISS
                            noteView.drawableStateChanged()
                            noteView.postInvalidate()
                        }
                    }
                }
            }
            else -> {
                val staffGroup = layout.staffGroup
                for (staffIndex in 0 until layout.staffGroup.children.count()) {
                    val staff = staffGroup.getChildAt(staffIndex) as StaffView
                    val chordView = staff.chordViewsByChord[chord] ?: continue

                    // No state is changed here; every item of the chord view starts its own hint
                    // animation.
                    for (chordViewItem in chordView.items) {
                        chordViewItem.startHintAnimation()
                    }
                }
            }
        }
    }
}
