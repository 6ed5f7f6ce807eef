/*
 * Handles the two buttons of the finish-practice-mode panel, with the action code supplied by
 * FinishPracticeModeFragment (0 for primary, 1 for secondary). Every click hides the fragment and,
 * when the fragment has a player activity, asks it to replay.
 */
package com.galmefen.piano.keyboard.troubleshooting.practicemode

import android.view.View
import android.view.ViewGroup
import util.hideFragment

class FinishClickListener(
    private val fragment: FinishPracticeModeFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Action 0 also turns practice mode off; any other action only hides the fragment
        when (action) {
            0 -> {
                fragment.requireActivity().hideFragment(fragment)
                fragment.viewModel.setPracticeMode(false)

                // Removes the view tagged "border" from the activity's content root.
                val rootView = fragment.requireActivity().findViewById<ViewGroup>(android.R.id.content)
                val border = rootView.findViewWithTag<View>("border")
                rootView.removeView(border)

                fragment.playerActivity?.onPauseMenuReplay()
            }

            else -> {
                fragment.requireActivity().hideFragment(fragment)
                fragment.playerActivity?.onPauseMenuReplay()
            }
        }
    }
}
