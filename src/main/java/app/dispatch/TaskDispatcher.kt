package app.dispatch

import app.dispatch2.TaskSummaryViewHolder
import app.troubleshoot.AudioInputHelper
import app.troubleshoot.MenuItemState
import com.galmefen.piano.keyboard.troubleshooting.TroubleshootMenuItem.TSMenuItem

/**
 * A no-argument action on [target], chosen by [kind]: kind 3 readies a task summary row's
 * highlight for its fade-in, kind 6 builds the troubleshooting menu rows of an [AudioInputHelper].
 */
class TaskDispatcher(val target: Any?, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            3 -> {
                // Runs before the row's next draw: the new highlight starts transparent, and
                // RunnableDispatcher 5 fades it in from there.
                val holder = target as TaskSummaryViewHolder
                holder.container.background?.alpha = 0
            }
            6 -> {
                val helper = target as AudioInputHelper
                val items = mutableListOf<MenuItemState>()
                // Note recognition is offered only for acoustic input with two microphones, the
                // audio mode only where AAudio is supported; the MIDI sound row is always there.
                if (helper.hasAcousticMultiMic) {
                    items.add(MenuItemState(TSMenuItem.NOTE_RECOGNITION).apply { selectedOptionIndex = helper.indexForItem(this) })
                }
                if (helper.aaudioSupported) {
                    items.add(MenuItemState(TSMenuItem.AUDIO_MODE).apply { selectedOptionIndex = helper.indexForItem(this) })
                }
                items.add(MenuItemState(TSMenuItem.MIDI_SOUND).apply { selectedOptionIndex = helper.indexForItem(this) })
                return items
            }
        }
        return Unit
    }
}
