/*
 * Lets the user choose how notes are played (by microphone, by MIDI or with no keyboard) and then
 * hands over to the task player. onCreate tags the three option views with an InputSourceType,
 * preselects the one stored in selectionManager's userDefaults and routes every click to onClick.
 * Picking an option runs animateToOption, and its hideOptionsAndScroll waits for the transition.
 * It then either asks for RECORD_AUDIO through EasyPermissions or calls finishWithTask. Every
 * permission outcome ends in finishWithTask, which opens TaskPlayerActivity when the launching
 * intent carried a taskId and otherwise just closes.
 */
package com.galmefen.piano.keyboard.settings

import analytics.AnalyticsLogger
import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper
import app.core.DisplayUtils
import logging.AppLogger
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.databinding.ActivityInputSelectionBinding
import analytics.AnalyticsEvent
import transitions.TransitionCallbackListener
import androidx.transition.ChangeBounds
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import kotlin.LazyThreadSafetyMode

class InputSelectionActivity: PABaseActivity(), View.OnClickListener, EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks {

    /**
     * intentWithSelectedTask writes the same taskId and category extra keys that finishWithTask
     * reads back.
     */
    companion object {
        const val DEFAULT_INDEX = 0

        /** The microphone request of the acoustic option. */
        const val RECORD_AUDIO_REQUEST_CODE = 1

        /** The input selection that opens the player on [task] of the lessons once an input is chosen. */
        @JvmStatic
        fun intentWithSelectedTask(context: android.content.Context, task: com.galmefen.piano.keyboard.course.model.Task): Intent =
            Intent(context, InputSelectionActivity::class.java)
                .putExtra("taskId", task.uid)
                .putExtra("category", com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories.ACADEMY.value)
    }

    /**
     * Holds the selection, and its userDefaults.inputSourceType decides both the preselection and
     * whether the dismiss button shows.
     */
    val selectionManager: InputSelectionActivityVC = InputSelectionActivityVC()
    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    val binding: ActivityInputSelectionBinding by lazy(LazyThreadSafetyMode.NONE) { ActivityInputSelectionBinding.inflate(layoutInflater) }
    /**
     * Filled in onCreate in the order acoustic, MIDI, no keyboard. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectionOptions: Array<View>

    /**
     * Going through requestAudioPermission again rechecks the grant before asking.
     */
    override fun onRationaleAccepted(requestCode: Int) {
        requestAudioPermission()
    }

    /**
     * Continues to the task without the microphone in every case. When a denied permission may no
     * longer show a rationale (a permanent denial), an app-settings dialog is shown first.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        AppLogger.tag("InputSelectionActivity")
        AppLogger.debug("Audio record permission denied.")
        val permissionHelper = PermissionHelper.newInstance(this)
        for (value in perms) {
            if (!permissionHelper.shouldShowRequestPermissionRationale(value)) {
                AppSettingsDialog.Builder(this)
                    .setRationale(getString(2131952115))
                    .setTitle(getString(2131952155))
                    .setPositiveButton(getString(android.R.string.ok))
                    .setNegativeButton(getString(android.R.string.cancel))
                    .setRequestCode(16061)
                    .build().show()
                // A single dialog is shown even when several permissions were denied.
                break
            }
        }
        finishWithTask()
    }

    override fun onRationaleDenied(requestCode: Int) {
        finishWithTask()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        AppLogger.tag("InputSelectionActivity")
        AppLogger.debug("Audio record permission granted.")
        // The shared AudioAPI instance is restarted now that recording is allowed, before the task
        // opens.
        AudioAPI.getInstance().restart()
        finishWithTask()
    }

    /**
     * Only the no-keyboard frame hides the header; option views keep it. With a view, waits 1500
     * ms so the transition plays, sends a synthetic ACTION_UP to the scroll panel, then goes on to
     * the task (the acoustic option asks for the microphone first). Without one, finishes on the
     * next loop pass.
     */
    fun hideOptionsAndScroll(view: View? = null) {
        if (view != null && view !is InputSettingOptionView) {
            binding.header.host.visibility = View.GONE
        }
        // The callback runs on the looper of the calling thread. The 1500 ms delay outlasts the
        // 400 ms transitions that animateToOption starts.
        Handler().postDelayed(
            {
                view?.let {
                    binding.scrollPanel.root.onTouchEvent(
                        MotionEvent.obtain(
                            0, 0, MotionEvent.ACTION_UP, 2000f, 0f, 0
                        )
                    )
                }
                // A picked option goes on to its task, the acoustic one through the microphone
                // request; without one the screen just closes.
                when {
                    view == null -> finish()
                    view.tag == InputSelectionActivityVC.InputSourceType.ACOUSTIC -> requestAudioPermission()
                    else -> finishWithTask()
                }
            },
            if (view != null) 1500L else 0L
        )
    }

    /**
     * Builds new extras instead of forwarding the whole intent: taskId, showIapCompletePopup set
     * to false, and category only when the caller supplied one. FLAG_ACTIVITY_SINGLE_TOP reuses a
     * TaskPlayerActivity already at the top of the stack, which then receives the extras through
     * onNewIntent.
     */
    fun finishWithTask() {
        val task = intent?.extras?.getString("taskId")
        task?.let {
            val category = intent?.extras?.getString("category")
            val bundle = Bundle()
            bundle.putString("taskId", it)
            bundle.putBoolean("showIapCompletePopup", false)
            category?.let {
                bundle.putString("category", category)
            }
            val activity: Class<*> = TaskPlayerActivity::class.java
            val i = Intent(this, activity)
            i.putExtras(bundle)
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(i)
            finish()
        } ?: finish()
    }

    fun animateToOption(view: View) {
        // Each of the three choices slides out in its own direction, and the chosen view gets an
        // ChangeBounds transition, all over 400 ms.
        val transition = TransitionSet()
        transition.addTransition(
            Slide().apply {
                setSlideEdge(Gravity.END)
                // Mode 2 is Visibility.MODE_OUT, so each Slide only animates its target leaving.
                // The two slides below use the same mode.
                setMode(2)
                duration = 400L
                addTarget(binding.header.midiOption)
            }
        )
        transition.addTransition(
            Slide().apply {
                setSlideEdge(Gravity.START)
                setMode(2)
                duration = 400L
                addTarget(binding.header.cell)
            }
        )
        transition.addTransition(
            Slide().apply {
                setSlideEdge(Gravity.BOTTOM)
                setMode(2)
                duration = 400L
                addTarget(binding.frame)
            }
        )
        transition.addTransition(
            ChangeBounds().apply {
                duration = 400L
                addTarget(view)
            }
        )
        // Ordering 0 is TransitionSet.ORDERING_TOGETHER, so all four transitions run at once.
        transition.setOrdering(0)
        transition.addListener(TransitionCallbackListener({
            // The event's value is true only when the no-keyboard frame was picked.
            AnalyticsLogger.track(
                InputSelectionActivityVC.ViewOutput.InputOptionRetaped(
                    value = view == binding.frame
                )
            )
        }, 0))
        // Must run before the visibility changes below. It records the current layout and animates
        // toward whatever the following lines set.
        TransitionManager.beginDelayedTransition(binding.layout, transition)
        var hiddenOptionCount = 0
        selectionOptions.forEach {
            if (it == view) {
                selectionManager.selectInputItem(it)
            } else if (it is InputSettingOptionView) {
                hiddenOptionCount++
                it.isSelected = false
                // Deselecting the parent also deselects its children, so this check hides the
                // selection mark.
                it.binding.cell.visibility = if (it.binding.cell.isSelected) View.VISIBLE else View.INVISIBLE
                it.invalidate()
                // Unchosen option views collapse to GONE, while the other views only become
                // INVISIBLE and keep their space.
                it.visibility = View.GONE
            } else {
                it.isSelected = false
                it.visibility = View.INVISIBLE
            }
        }
        // when more than one option view was hidden, all option views are hidden
        selectionOptions.filterIsInstance<InputSettingOptionView>().takeIf { hiddenOptionCount > 1 }?.forEach {
            // This pass switches option views from GONE back to INVISIBLE. Suppose the acoustic
            // and MIDI entries are both option views. Picking the frame makes hiddenOptionCount 2,
            // so both end up INVISIBLE. Picking acoustic counts only MIDI (1), so MIDI stays GONE.
            it.isSelected = false
            it.binding.cell.visibility = if (it.binding.cell.isSelected) View.VISIBLE else View.INVISIBLE
            it.invalidate()
            it.visibility = View.INVISIBLE
        }
        // The task or permission step follows only after the delay in hideOptionsAndScroll.
        hideOptionsAndScroll(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code continues to the task, and any other result is ignored here.
        if (requestCode == 21125) {
            finishWithTask()
        }
    }

    override fun onBackPressed() {
        AppLogger.debug("dismiss input selection")
        // Without a view this only posts a zero-delay finish, so pressing back never opens the
        // task player.
        hideOptionsAndScroll()
        finish()
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        val binding = this.binding
        // Each option id leads to the same view stored in selectionOptions, which animateToOption
        // compares by identity. Unknown ids do nothing.
        when(v?.id) {
            R.id.layout_settings_acoustic_option -> {
                animateToOption(binding.header.cell)
            }
            R.id.layout_settings_midi_option -> {
                animateToOption(binding.header.midiOption)
            }
            R.id.activity_settings_no_keyboard_btn -> {
                animateToOption(binding.frame)
            }
            R.id.activity_settings_faq_btn -> {
                val panel = binding.scrollPanel.root
                // Mode 1 is Visibility.MODE_IN. The FAQ panel slides up from the bottom over 250
                // ms and is then scrolled back to its top.
                TransitionManager.beginDelayedTransition(binding.layout, Slide().apply {
                    addTarget(panel)
                    setMode(1)
                    setSlideEdge(Gravity.BOTTOM)
                    duration = 250L
                })
                app.util.ViewUtils.setVisibleOrGone(binding.scrollPanel.root, true)
                panel.scrollTo(0, 0)
            }
            R.id.activity_settings_dismiss_btn -> {
                AppLogger.debug("dismiss input selection")
                hideOptionsAndScroll()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val binding = binding
        // hideOptionsAndScroll and the preselection below compare against these tags.
        selectionOptions = arrayOf(
            binding.header.cell.also { it.tag = InputSelectionActivityVC.InputSourceType.ACOUSTIC },
            binding.header.midiOption.also { it.tag = InputSelectionActivityVC.InputSourceType.MIDI },
            binding.frame.also { it.tag = InputSelectionActivityVC.InputSourceType.NONE }
        )

        selectionOptions.forEach { option ->
            option.setOnClickListener(this)
            val selectionOptionInputSourceType = option.tag as InputSelectionActivityVC.InputSourceType
            // With no stored type nothing is preselected. The tags are distinct, so at most one
            // option matches.
            if (selectionManager.userDefaults.inputSourceType == selectionOptionInputSourceType) {
                selectionManager.selectInputItem(option)
            }
        }
        // dismiss button
        binding.imageOne.apply {
            // The dismiss button shows only once an input type has been stored.
            app.util.ViewUtils.setVisibleOrGone(this, selectionManager.userDefaults.inputSourceType != null)
            app.util.FragmentViewUtils.mirrorIfRtl(this, true)
            setOnClickListener(this@InputSelectionActivity)
        }
        // FAQ button
        binding.imageTwo.apply {
            app.util.FragmentViewUtils.mirrorIfRtl(this, false)
            setOnClickListener(this@InputSelectionActivity)
        }
        AnalyticsLogger.track(AnalyticsEvent("pianoSetupShown", 15))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * If the permission is already held, this goes straight to the task. Otherwise EasyPermissions
     * asks, shows the rationale when needed, and answers through the callbacks above.
     */
    fun requestAudioPermission() {
        if (DisplayUtils.hasAudioPermission(this)) {
            finishWithTask()
        } else {
            val permissionHelper = PermissionHelper.newInstance(this)
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(this, RECORD_AUDIO_REQUEST_CODE, Manifest.permission.RECORD_AUDIO)
                    .setRationale(permissionHelper.context.getString(2131952098))
                    .setPositiveButtonText(permissionHelper.context.getString(2131951684))
                    .setNegativeButtonText(permissionHelper.context.getString(2131951631))
                    .build()
            )
        }
    }
}
