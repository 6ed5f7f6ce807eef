/*
 * Reacts to practice-mode events for the pause menu. With mode 0 it applies a chosen speed; any
 * other mode refreshes the speed label, the speed list and the practice switch from new practice
 * data. The speed path sets practiceActive on the fragment's view model, saves the speed to
 * userDefaults, publishes rebuilt practice data through speedState and sends the speed to the
 * audio engine. The data path reads the fragment's binding, pauseAdapter and view model, so it
 * needs the fragment's view to exist.
 */
package com.galmefen.piano.keyboard.tasks.player.pausemenu

import android.view.View
import app.util.ViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeModeData
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeModeSpeed
import logging.AppLogger
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeMode as ServiceLocator

// Mode 0 handles a selected practice speed, any other mode handles updated practice mode data.
class PauseMenuPracticeCallback(private val fragment: PauseMenuFragment, private val mode: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {

        when (mode) {
            0 -> {
                val speed = value as PracticeModeSpeed
                // Only a speed that was not already selected switches modeBinding to show textView
                // and hide view.
                if (!speed.isSelected) {
                    fragment.binding.modeBinding.run {
                        textView.visibility = View.VISIBLE
                        view.visibility = View.GONE
                        fragment.viewModel.practiceActive = true
                    }
                }
                fragment.viewModel.run {
                    practiceActive = true
                    userDefaults.playbackSpeed = speed.speed
                    speedState.setValue(buildPracticeData())
                }
                // The audio engine gets the same value just saved as playbackSpeed, so playback
                // and the stored setting agree.
                AudioAPI.getInstance().updateSpeed(speed.speed)
            }
            else -> {
                val data = value as PracticeModeData
                val binding = fragment.binding

                val canPractice = fragment.viewModel.canPractice()

                AppLogger.info("practice mode data: $data $canPractice")

                // For Russian or Spanish the label formats the English string with String.format;
                // otherwise getString formats the localized one. Either way selectedSpeed fills
                // the placeholder.
                binding.btnSpeed.text = if (fragment.isRussianOrSpanish()) String.format(fragment.getEnglishString(R.string.practice_up_to_percent), data.selectedSpeed)
                else fragment.getString(R.string.practice_up_to_percent, data.selectedSpeed)

                val speeds = data.speeds
                // The cast is unchecked, so the adapter receives the speeds list unchanged.
                fragment.pauseAdapter.submitList(speeds as List<Any>)
                binding.btnPracticeMode.run {
                    // The switch is visible only when data is not hidden and canPractice() is
                    // true.
                    ViewUtils.setVisibleOrGone(this, !(data.isHidden || !fragment.viewModel.canPractice()))
                }
                binding.btnPracticeMode.run {
                    // canUse is true exactly when the switch was just hidden; then the speed
                    // button is hidden too and isChecked is left unchanged.
                    val canUse = data.isHidden || !fragment.viewModel.canPractice()
                    if (canUse) return@run ViewUtils.setVisibleOrGone(binding.btnSpeed, false)

                    // The checked state and the speed button's visibility both follow
                    // ServiceLocator.isPracticeMode.
                    isChecked = ServiceLocator.isPracticeMode
                    ViewUtils.setVisibleOrGone(binding.btnSpeed, ServiceLocator.isPracticeMode)
                }
            }
        }
    }
}
