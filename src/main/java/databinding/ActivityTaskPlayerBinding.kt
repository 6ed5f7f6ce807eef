/*
 * Builds the task player's view binding from the inflated layout. bind finds the controller bar
 * once and then looks up the bar's children inside it. The outer and nested bindings only keep the
 * views passed to them and return their roots. inflate creates the layout with no parent and hands
 * it to bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.TopMessageView
import com.galmefen.piano.keyboard.utils.ui.animation.ProgressBarWithAnim

/**
 * The views of activity_task_player: the player's root, the loading screen, the controller bar
 * (task_player_controller) and the skip button.
 */
class ActivityTaskPlayerBinding(
    private val rootView: FrameLayout,
    @JvmField val playerContainer: FrameLayout,
    @JvmField val initLoadingScreen: InitLoadingScreenBinding,
    @JvmField val pauseLayoutInc: PauseLayoutBinding,
    @JvmField val skipBtn: TextView,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    /** The loading screen shown while the task's resources load. */
    class InitLoadingScreenBinding(private val rootView: ConstraintLayout) : ViewBinding {
        override fun getRoot(): ConstraintLayout = rootView
    }

    /** The controller bar: pause, progress, static-event count, time left and top message. */
    class PauseLayoutBinding(
        @JvmField val pauseLayout: ConstraintLayout,
        @JvmField val taskPlayerControllerPauseIv: ImageView,
        @JvmField val taskPlayerControllerProgressBar: ProgressBarWithAnim,
        @JvmField val eventCount: TextView,
        @JvmField val timeLeft: TextView,
        @JvmField val topMessageView: TopMessageView,
    ) : ViewBinding {
        override fun getRoot(): ConstraintLayout = pauseLayout
    }

    companion object {
        /**
         * Inflates without a parent and without attaching, so the caller must add the returned
         * root to its own hierarchy.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityTaskPlayerBinding =
            bind(inflater.inflate(R.layout.activity_task_player, null, false))

        @JvmStatic
        fun bind(view: View): ActivityTaskPlayerBinding {
            // Searching inside the controller bar limits the lookup of its children to that
            // subtree. If the bar is absent, the calls made through it below throw.
            val controller = view.findViewById<ConstraintLayout>(R.id.task_player_controller)
            // The same root view is passed as both rootView and playerContainer, so the player
            // container is the whole layout.
            return ActivityTaskPlayerBinding(
                view as FrameLayout,
                view,
                InitLoadingScreenBinding(view.findViewById(R.id.task_player_init_loading_screen)),
                PauseLayoutBinding(
                    controller,
                    controller.findViewById(R.id.task_player_controller_pause_iv),
                    controller.findViewById(R.id.task_player_controller_progress_bar),
                    controller.findViewById(R.id.task_player_controller_event_count),
                    controller.findViewById(R.id.task_player_controller_time_left),
                    controller.findViewById(R.id.task_player_top_message_view),
                ),
                view.findViewById(R.id.task_player_skip_btn),
            )
        }
    }
}
