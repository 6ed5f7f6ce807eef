package com.galmefen.piano.keyboard.tasks.player

import android.widget.FrameLayout

public class TaskPlayerActionFunction(
        public val activity: TaskPlayerActivity,
        public val action: Int
) : Function1<Any, Unit> {

    /**
     * Action 0 expects an Int used as the bottom margin and replaces the layout params on each
     * call. Any other action expects a Boolean and pauses the task (pause menu) only when it is false: the network is lost. A
     * wrong type throws on the cast.
     */
    override fun invoke(`in`: Any): Unit = with(activity) {
        when (action) {
            0 -> {
                val animatedValue = `in` as Int
                taskControllerLayout.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    setMargins(0,
                            0,
                            0,
                            animatedValue)
                }
            }
            else -> {
                val isInitialized = `in` as Boolean
                if (!isInitialized) onPauseBtnPressed()
            }
        }
    }
}
