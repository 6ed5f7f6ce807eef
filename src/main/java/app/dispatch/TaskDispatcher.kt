package app.dispatch

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.TaskSummaryAdapter
import app.dispatch2.TaskSummaryViewHolder
import app.core.DisplayUtils
import com.galmefen.piano.keyboard.home.drawer.profile.SideMenuProfileFragment
import com.galmefen.piano.keyboard.login.LoginActivity
import app.troubleshoot.AudioInputHelper
import app.troubleshoot.MenuItemState
import com.galmefen.piano.keyboard.troubleshooting.TroubleshootMenuItem.TSMenuItem

/**
 * A no-argument action on [target], chosen by [kind]: kind 3 readies a task summary row's
 * highlight for its fade-in, kind 5 scrolls the summary's task list toward the screen's middle once a
 * row's checkmark has turned, kind 6 builds the troubleshooting menu rows of an [AudioInputHelper],
 * kind 12 opens the login from the side menu's profile header once the drawer has closed, over a
 * capture of the screen (the login closes at once without one).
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
            5 -> {
                val adapter = target as TaskSummaryAdapter
                val layoutManager = adapter.recyclerView.layoutManager as LinearLayoutManager
                val visibleItem = layoutManager.findFirstVisibleItemPosition()
                if (visibleItem != RecyclerView.NO_POSITION) {
                    val holderView = adapter.recyclerView.findViewHolderForAdapterPosition(visibleItem)?.itemView
                    // With no holder, x counts as 0 and the distance is half the screen width;
                    // only the magnitude is kept, so the list always scrolls forward.
                    var distance = holderView?.x ?: 0f
                    val screenWidth = DisplayUtils.getScreenSize(adapter.recyclerView.context).x
                    distance = (screenWidth / 2) - distance
                    if (distance < 0) {
                        distance *= -1f
                    }
                    adapter.recyclerView.smoothScrollBy(distance.toInt(), 0, null)
                }
            }
            12 -> {
                val fragment = target as SideMenuProfileFragment
                val activity = fragment.activity ?: return Unit
                activity.startActivity(LoginActivity.createIntent(activity, null, app.util.ViewUtils.screenshot(activity.window.decorView)))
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
