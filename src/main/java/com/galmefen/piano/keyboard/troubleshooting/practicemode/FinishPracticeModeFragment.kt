/*
 * Shows the finish-practice-mode panel, wiring its primary button to action 0 and its secondary
 * button to action 1 of FinishClickListener.
 */
package com.galmefen.piano.keyboard.troubleshooting.practicemode

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.databinding.FragmentFinishPracticeModeBinding
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import util.onDismissed

class FinishPracticeModeFragment : Fragment(R.layout.fragment_finish_practice_mode) {

    /**
     * Scoped to the activity, so the listener's setPracticeMode call reaches the same view model
     * that other fragments of that activity use.
     */
    val viewModel: PracticeModeViewModel by activityViewModels()
    private val binding: FragmentFinishPracticeModeBinding by FragmentViewUtils.viewBinding(this, FragmentFinishPracticeModeBinding::bind)

    /**
     * Null until the onDismissed callback assigns it, and the listeners skip the replay call while
     * it is null.
     */
    var playerActivity: TaskPlayerActivity? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onDismissed {
            playerActivity = requireActivity() as TaskPlayerActivity
        }

        binding.primaryButton.setOnClickListener(FinishClickListener(this, 0))
        binding.secondaryButton.setOnClickListener(FinishClickListener(this, 1))
    }
}
