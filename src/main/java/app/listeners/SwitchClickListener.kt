/*
 * Routes a view click to one of seven handlers chosen by kind, casting target and argument to the
 * types that handler expects, so a wrong pairing fails with ClassCastException when the click
 * arrives. The list handlers read the holder's bindingAdapterPosition at click time and ignore the
 * click while it is -1. They then hand the position, or the item at that position, to the
 * adapter's listener. The other handlers close the drawer and post a follow-up task, swap the
 * pause-menu panels and log an analytics event, or pass a speed to a menu listener.
 */
package app.listeners

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.AnalyticsLogger
import app.dispatch.TaskDispatcher
import app.dispatch2.CallbackRunnable
import analytics.AnalyticsEvent
import app.home.drawer.MultiTypeAdapter
import app.home.drawer.SideMenuViewHolder
import app.lesson.ui.LessonState
import app.lesson.ui.TaskViewHolder
import app.home.drawer.HomeSideMenuViewModel as SideMenuProfileViewModel
import app.selrovex.SongItemViewHolder
import app.selrovex.SongListCallback
import app.troubleshoot.MenuAdapter
import com.galmefen.piano.keyboard.databinding.FragmentBottomPauseMenuBinding
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragment
import com.galmefen.piano.keyboard.home.drawer.profile.SideMenuProfileFragment
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuFragment
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuPracticeCallback
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeModeSpeed
import lessons.flow.LessonViewHolder
import lessons.flow.LessonsFlowAction
import lessons.flow.LessonsViewController

// Shared click listener; [kind] selects which screen's click handling runs.
class SwitchClickListener(val kind: Int, val target: Any, val argument: Any) : View.OnClickListener {

    /**
     * The position is read inside each branch at click time rather than when the listener is
     * built, so rows that moved since binding still report their current index.
     */
    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val listener = (target as MultiTypeAdapter).listener as Function1<Any?, Any?>?
                if (listener != null) {
                    // If the adapter has no listener the click is dropped; otherwise the listener
                    // gets the holder's position as read at click time, unless it has none (-1) during a list update.
                    val position = (argument as SideMenuViewHolder).bindingAdapterPosition
                    // For example, a holder now bound at row 3 calls the listener with 3.
                    if (position != -1) listener.invoke(position)
                }
            }
            2 -> {
                val vm = target as SideMenuProfileViewModel
                // Only a signed-out user gets a response; when the parse manager reports a
                // signed-in user the click does nothing at all.
                if (!vm.parseManager.isSignedIn()) {
                    val f = argument as SideMenuProfileFragment
                    val callback = f.drawerCallback
                    // The drawer callback is cast to HomeActivity, and the drawer is closed only
                    // when a callback is attached, but the dispatcher below is posted either way.
                    if (callback != null) {
                        (callback as HomeActivity).closeDrawer()
                    }
                    // TaskDispatcher is created with this fragment and 12 and invoked from the
                    // block that postOn receives along with the fragment's handler.
                    HomeSideMenuFragment.postOn(f.handler) { TaskDispatcher(f, 12)() }
                }
            }
            3 -> {
                // A holder with no position is rejected before the view is disabled, so an ignored
                // click leaves the view enabled.
                if ((argument as TaskViewHolder).bindingAdapterPosition == -1) return
                // A disabled view gets no further clicks, so repeated taps cannot queue a second
                // delayed runnable for this view while it stays disabled.
                view.isEnabled = false
                val adapter = target as MultiTypeAdapter
                val source = adapter.source as LessonState
                val position = (argument as TaskViewHolder).bindingAdapterPosition
                // The adapter position indexes the lesson's task list directly, so rows and tasks
                // must line up one to one; position 2 selects tasks[2].
                val task = source.lesson.tasks[position] as Task
                // CallbackRunnable receives the adapter, the task and the view, and runs 480 ms
                // after the click.
                view.postDelayed(CallbackRunnable(adapter, task, view, 7), 480L)
            }
            4 -> {
                val adapter = target as MultiTypeAdapter
                val lessons = (adapter.source as LessonsViewController).levels
                val vh = argument as LessonViewHolder
                if (vh.bindingAdapterPosition == -1) return
                // levels is indexed by adapter position, and each element must be a Lesson or the
                // cast throws.
                val lesson = lessons[vh.bindingAdapterPosition] as Lesson
                // With a null listener the click is dropped; otherwise the listener receives both
                // the lesson and its holder.
                val action = adapter.listener as LessonsFlowAction?
                action?.invoke(lesson, vh)
            }
            5 -> {
                val binding = target as FragmentBottomPauseMenuBinding
                val root = binding.contentBinding.root as ConstraintLayout
                // The troubleshooting content is shown, and the pause menu and resume button are
                // hidden, before the event is logged.
                app.util.ViewUtils.setVisibleOrGone(root, true)
                app.util.ViewUtils.setVisibleOrGone(binding.containerPauseMenu, false)
                app.util.ViewUtils.setVisibleOrGone(binding.btnResume, false)
                val troubleShootVc = (argument as PauseMenuFragment).troubleShootVc
                val audioMode = troubleShootVc.audioApi.api.toString()
                val enableMidiSound = troubleShootVc.userDefaults.enableMidiSound
                val selectedMicId = troubleShootVc.userDefaults.selectedMicId
                // Troubleshooting entry event: audio mode, MIDI sound flag and selected microphone
                val payload = AnalyticsEvent(9).apply {
                    put("audioMode", audioMode)
                    put("enableMidiSound", enableMidiSound)
                    put("selectedMicId", selectedMicId)
                }
                // The payload built above is stored under the "troubleshooting" key of the named
                // event's params, so it is logged as a nested object.
                val event = AnalyticsEvent("troubleshootingEnter", 9)
                (event.params as AnalyticsEvent).put("troubleshooting", payload)
                AnalyticsLogger.log(event)
            }
            6 -> {
                // Here target is a MenuAdapter rather than a MultiTypeAdapter, and its listener is
                // invoked directly with the PracticeModeSpeed carried in argument.
                val e = target as MenuAdapter
                (e.listener as PauseMenuPracticeCallback).invoke(argument as PracticeModeSpeed)
            }
            else -> {
                // Every kind not matched above lands here, and the roles swap: the holder is
                // target and the adapter is argument.
                val vh = target as SongItemViewHolder
                // The item passed to the listener is read from the adapter's source list at the
                // holder's current index, and only when a listener is set.
                if (vh.bindingAdapterPosition != -1) {
                    val adapter = argument as MultiTypeAdapter
                    val e = adapter.listener as SongListCallback?
                    if (e != null) {
                        e.invoke((adapter.source as List<*>)[vh.bindingAdapterPosition])
                    }
                }
            }
        }
    }
}
