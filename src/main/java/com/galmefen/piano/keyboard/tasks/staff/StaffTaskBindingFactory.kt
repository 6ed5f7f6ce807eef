/*
 * Builds the staff task's view binding from its inflated root view. The root is cast to PlayerView
 * and used as both the root and the player view. Five children are then looked up by numeric ID in
 * a fixed order. The binding is returned only when every lookup finds a view; otherwise a
 * NullPointerException names the first one that is missing.
 */
package com.galmefen.piano.keyboard.tasks.staff

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.SubtitleView
import com.galmefen.piano.keyboard.databinding.FragmentStaffTaskBinding
import com.galmefen.piano.keyboard.staff.StaffLayout
import app.core.DisplayUtils

internal object StaffTaskBindingFactory : (View) -> FragmentStaffTaskBinding {
  override fun invoke(p1: View): FragmentStaffTaskBinding {
    val view = p1 as PlayerView
    // id always holds the ID of the lookup in progress, so when a check fails the message at the
    // end resolves that ID's resource name.
    var id = 2131362142
    val subtitlesView = DisplayUtils.findChildViewById(p1, 2131362142) as SubtitleView?
    if (subtitlesView != null) {
      id = 2131362189
      val controlsLayout =
        DisplayUtils.findChildViewById(p1, 2131362189) as
          ConstraintLayout?
      if (controlsLayout != null) {
        id = 2131362190
        val staffLayout =
          DisplayUtils.findChildViewById(p1, 2131362190) as StaffLayout?
        if (staffLayout != null) {
          id = 2131362191
          // This child is only checked for presence and is not stored in the binding;
          // StaffTaskFragment.onViewCreated adds the top nav bar fragment to a container with this
          // same ID.
          if (DisplayUtils.findChildViewById(p1, 2131362191) as FrameLayout? != null) {
            id = 2131362711
            val taskKeyboardViewContainer =
              DisplayUtils.findChildViewById(p1, 2131362711) as FrameLayout?
            if (taskKeyboardViewContainer != null) {
              return FragmentStaffTaskBinding(view, view, subtitlesView,
                controlsLayout, staffLayout, taskKeyboardViewContainer)
            }
          }
        }
      }
    }
    throw NullPointerException("Missing required view with ID: ".plus(p1.resources.getResourceName(id)))
  }
}
