/*
 * Shows the player's pause menu as a fragment with three panels: the main button container, a mode
 * panel listing pauseAdapter items, and a troubleshooting panel listing troubleShootAdapter items
 * built from an AudioInputHelper. onViewCreated must run first, because it creates the helper,
 * assigns every click listener and fills both lists. The PauseMenuClickListener and
 * PauseMenuVisibilityListener instances it creates then switch panels, leave the menu or apply the
 * chosen audio settings. The practice-mode ViewModel is scoped to the activity, so its practice
 * flag and speed state are shared with the hosting player screen.
 */
package com.galmefen.piano.keyboard.tasks.player.pausemenu

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.databinding.FragmentBottomPauseMenuBinding
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeModeViewModel
import app.dispatch2.ActionDispatcher
import analytics.AnalyticsEvent
import app.dispatch.DispatchRunnable
import lessons.flow.LessonsFlowAction
import app.listeners.SwitchClickListener
import app.troubleshoot.AudioInputHelper
import app.troubleshoot.MenuAdapter
import app.troubleshoot.MenuItemState
import com.galmefen.piano.keyboard.troubleshooting.TroubleshootMenuItem.TSMenuItem as MenuItemType
import analytics.AnalyticsLogger
import utils.FragmentUtils as LoadCallback
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuPracticeCallback as PauseMenuCallback
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

class PauseMenuFragment : Fragment(R.layout.fragment_bottom_pause_menu) {
    /**
     * activityViewModels returns the instance held by the hosting activity, so a practiceActive
     * change made here is visible to that activity.
     */
    val viewModel: PracticeModeViewModel by activityViewModels()

    /**
     * Resolved from the fragment's view through bindPauseMenu, so it can only be used while that
     * view exists.
     */
    val binding: FragmentBottomPauseMenuBinding by app.util.FragmentViewUtils.viewBinding(this, ::bindPauseMenu)
    val pauseAdapter = MenuAdapter(PauseMenuCallback(this, 0))
    val troubleShootAdapter = MenuAdapter(LessonsFlowAction(this, 1))

    var borderView: ImageView? = null
    /**
     * Set by the host and cleared in onDestroy; after that, the click handlers' null checks skip
     * their callbacks.
     */
    var listener: PauseMenuContract? = null
    /**
     * Assigned in onViewCreated; applyTroubleShootSettings and the troubleshooting list read it,
     * so using either earlier throws UninitializedPropertyAccessException.
     */
    lateinit var troubleShootVc: AudioInputHelper

    /**
     * Copies the current configuration, switches only its locale to English and resolves the
     * string through a context built from that copy, so the label is English whatever the device
     * language. It requires an attached activity.
     */
    fun getEnglishString(resId: Int): String {
        val englishConfig =
            Configuration(resources.configuration).apply {
                setLocale(Locale.ENGLISH)
            }
        return requireActivity().createConfigurationContext(englishConfig).getString(resId)
    }

    /**
     * Reads the language code of the configuration's primary locale; for example, a device set to
     * Spanish (Spain) gives "es", and the method returns true.
     */
    fun isRussianOrSpanish(): Boolean =
        when (resources.configuration.locale.language.lowercase()) {
            "ru", "es" -> true
            else -> false
        }

    /**
     * Writes each changed troubleshooting choice to the audio API and to userDefaults, logs one
     * analytics event when the helper reports changes, and then returns to the main panel.
     */
    fun applyTroubleShootSettings() {
        val helper = troubleShootVc
        val audioApi = helper.audioApi
        // Only options whose selection differs from the initial one are applied.
        for (item in helper.menuItems.value as List<MenuItemState>) {
            if (helper.menuSelections[item.itemType] == item.selectedOptionIndex) {
                continue
            }
            val index = item.selectedOptionIndex

            when (item.itemType) {
                MenuItemType.NOTE_RECOGNITION -> {
                    val microphones = helper.microphones
                    // The mic is chosen by the option index. For example, with three microphones,
                    // index 1 picks the second mic's id, while index 3 is out of range and gives
                    // -1; an empty list also gives -1.
                    audioApi.setMicId(
                        if (microphones.isNotEmpty() && index < microphones.size) {
                            (if (microphones.size == 1) microphones[0] else microphones[index]).id
                        } else {
                            -1
                        })
                    // Stores the ID read back from the API rather than the requested one, so the
                    // saved value matches what the API holds.
                    helper.userDefaults.selectedMicId = audioApi.getMicId()
                }

                MenuItemType.AUDIO_MODE -> {
                    // Option order maps 0 to AAudio and 1 to OpenSL ES; any other index falls back
                    // to Unspecified.
                    val api =
                        when (index) {
                            0 -> AudioAPI.Api.AAudio
                            1 -> AudioAPI.Api.OpenSLES
                            else -> AudioAPI.Api.Unspecified
                        }
                    audioApi.api = api
                    // Any choice other than OpenSL ES clears the force-OpenSL flag; choosing
                    // OpenSL ES leaves the flag as it was.
                    if (api != AudioAPI.Api.OpenSLES) {
                        helper.userDefaults.shouldForceOpenSL = false
                    }
                    helper.userDefaults.selectedAudioApi = api
                }

                // Option 0 means MIDI sound is on; any other index turns it off.
                MenuItemType.MIDI_SOUND ->
                    helper.userDefaults.enableMidiSound = index == 0
            }
        }

        // The event carries the final values from the API and userDefaults, including values not
        // changed in this pass.
        if (helper.settingsChanged) {
            val audioMode = audioApi.api.toString()
            val enableMidiSound = helper.userDefaults.enableMidiSound
            val selectedMicId = helper.userDefaults.selectedMicId
            val troubleshooting =
                AnalyticsEvent(1)
                    .put("audioMode", audioMode)
                    .put("enableMidiSound", enableMidiSound)
                    .put("selectedMicId", selectedMicId)
            val event = AnalyticsEvent("troubleshootingSet", 10)
            (event.params as AnalyticsEvent).put("troubleshooting", troubleshooting)
            AnalyticsLogger.logEvent(event)
        }

        // Closes both sub-panels and shows the main container and resume button again; this runs
        // even when nothing changed.
        with(binding) {
            app.util.ViewUtils.setVisibleOrGone(contentBinding.root, false)
            app.util.ViewUtils.setVisibleOrGone(modeBinding.root, false)
            app.util.ViewUtils.setVisibleOrGone(containerPauseMenu, true)
            app.util.ViewUtils.setVisibleOrGone(btnResume, true)
        }
    }

    override fun onDestroy() {
        // Dropping the host reference makes later click callbacks skip it through their null
        // checks.
        listener = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) =
        with(binding) {
            // On Russian or Spanish devices, these two labels are shown in English instead.
            if (isRussianOrSpanish()) {
                btnTroubleShoot.text = getEnglishString(2131951734)
                btnPracticeMode.text = getEnglishString(2131952105)
            }

            // A full-size image view tagged "border" is created and kept in borderView; this
            // method does not add it to any layout.
            borderView =
                ImageView(context).apply {
                    tag = "border"
                    setImageResource(2131230885)
                    layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                }
            LoadCallback.onBackPressed(this@PauseMenuFragment, ActionDispatcher(10, this, this@PauseMenuFragment))
            // Must be created before the troubleshooting list below is filled from its menuItems.
            troubleShootVc = AudioInputHelper(requireContext())

            val window = requireActivity().window
            val views = arrayOf<View>(btnResume, btnExit)
            // Posted to the resume button's message queue, so it runs after this method returns
            // and receives the window and both buttons.
            views.first().post(DispatchRunnable(3, window, views))
            // Code 1 removes the menu and resumes playback, or replays if practice mode was on.
            btnResume.setOnClickListener(PauseMenuClickListener(this@PauseMenuFragment, 1))
            containerPauseMenu.post(com.facebook.login.d_2(this@PauseMenuFragment, 3))
            val switchListener = SwitchClickListener(5, this, this@PauseMenuFragment)
            btnTroubleShoot.setOnClickListener(switchListener)
            btnPracticeMode.setOnCheckedChangeListener(PracticeModeSwitchListener(this, this@PauseMenuFragment))

            contentBinding.run {
                // Code 2 applies the troubleshooting choices without closing the menu.
                root.findViewById<ConstraintLayout>(2131362523).setOnClickListener(
                    PauseMenuClickListener(
                        this@PauseMenuFragment,
                        2,
                    ),
                )
                // Code 2 shows the mode panel.
                btnSpeed.setOnClickListener(PauseMenuVisibilityListener(this@with, 2))
                // Code 3 falls to the listener's default branch, which removes the menu and
                // replays.
                btnReplay.setOnClickListener(PauseMenuClickListener(this@PauseMenuFragment, 3))
                val inlineBannerView = btnExit
                // Code 0 removes the menu and calls onPauseMenuBack.
                inlineBannerView.setOnClickListener(PauseMenuClickListener(this@PauseMenuFragment, 0))
                (cell as RecyclerView)
                    .apply {
                        adapter = this@PauseMenuFragment.troubleShootAdapter
                        // Submits the helper's current menu items once; the value is cast, so it
                        // must already be a non-null list when the view is created.
                        this@PauseMenuFragment.troubleShootAdapter.submitList(
                            this@PauseMenuFragment.troubleShootVc.menuItems.value as List<Any>,
                        )
                    }
            }
            // Troubleshooting is offered only for MUSIC and KEYBOARD tasks; a null task hides the
            // button.
            app.util.ViewUtils.setVisibleOrGone(
                btnTroubleShoot,
                viewModel.task?.type == Task.Type.MUSIC || viewModel.task?.type == Task.Type.KEYBOARD,
            )

            modeBinding.run {
                // Codes 0 and 1 both hide the mode panel.
                textView.setOnClickListener(PauseMenuVisibilityListener(this@with, 0))
                view.setOnClickListener(PauseMenuVisibilityListener(this@with, 1))
                (extra as RecyclerView).adapter = pauseAdapter
            }
            // Observed with the view's lifecycle owner, so updates stop when the view is
            // destroyed, even while the fragment itself lives on.
            viewModel.speedState.observe(viewLifecycleOwner, Observer(PauseMenuCallback(this@PauseMenuFragment, 1)))
        }
}
