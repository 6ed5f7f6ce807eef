/*
 * Holds the staff task's views and is built only through its public constructor. The root
 * PlayerView is passed separately from fragmentKbdTaskPlayerView, so the two may be the same view
 * or different ones.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.staff.StaffLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.SubtitleView

/** The views of the staff task's layout (fragment_staff_task), as StaffTaskBindingFactory finds them. */
class FragmentStaffTaskBinding(
    private val rootView: PlayerView,
    val fragmentKbdTaskPlayerView: PlayerView,
    val fragmentKbdTaskSubtitlesView: SubtitleView,
    val container: ConstraintLayout,
    val fragmentStaffTaskStaffLayout: StaffLayout,
    val taskKeyboardViewContainer: FrameLayout
) : ViewBinding {
    /**
     * An alias of fragmentKbdTaskSubtitlesView, read on each access, for callers that use the
     * shorter name.
     */
    val subtitleView: SubtitleView get() = fragmentKbdTaskSubtitlesView

    override fun getRoot(): View = rootView
}
