package notes

import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragment

/**
 * Shows a played note on the staff task's keyboard on the UI thread: kind 1 presses its key,
 * kind 0 releases it.
 */
class NoteRunnable(private val fragment: StaffTaskFragment, private val note: Int, private val kind: Int) : Runnable {
    override fun run() {
        fragment.keyboardView.play(note, kind == 1)
    }
}
