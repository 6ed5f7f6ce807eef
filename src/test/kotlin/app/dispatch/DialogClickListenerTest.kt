/*
 * Checks DialogClickListener kind 1 with a DialogInterface that only records its calls. The dialog
 * and the action write into one list, so the assertion shows their order.
 */
package app.dispatch

import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Test

class DialogClickListenerTest {

    /**
     * Shares the test's list with the action, so cancel and the action land in one sequence.
     */
    private class RecordingDialog(val calls: MutableList<String>) : DialogInterface {
        override fun cancel() { calls.add("cancel") }
        override fun dismiss() { calls.add("dismiss") }
    }

    /** The update popup's button (kind 1) cancels the dialog, then runs the update action. */
    @Test
    fun kindOneCancelsThenRunsTheAction() {
        val calls = mutableListOf<String>()
        val listener = DialogClickListener({ calls.add("update") }, 1)

        // The positive button is the only one tried here.
        listener.onClick(RecordingDialog(calls), DialogInterface.BUTTON_POSITIVE)

        assertEquals(listOf("cancel", "update"), calls)
    }
}
