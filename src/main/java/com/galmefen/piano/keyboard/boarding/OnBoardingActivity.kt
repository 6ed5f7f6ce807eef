/*
 * Runs the onboarding flow: an intro fragment first, then one question fragment at a time, and
 * after the last question it records completion and opens an IAP screen or the home screen. The
 * fragments call back through onButtonClick and onAnswerSelected, which hand the work to
 * dispatchers. boardingState holds the model, the container id and retryCount, which is the index
 * of the question on screen and is shared by advanceOrComplete and showCurrentQuestion. An answer
 * may ask for the microphone, and a grant, a denial or a declined rationale each end in
 * advanceOrComplete, so the flow goes on whatever the user picks.
 */
package com.galmefen.piano.keyboard.boarding

import analytics.AnalyticsEvent
import android.Manifest
import android.content.Intent
import android.os.Bundle
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.boarding.intro.OnBoardingIntroFragment
import com.galmefen.piano.keyboard.boarding.question.OnBoardingQuestionFragment
import com.galmefen.piano.keyboard.common.ActivityInitiator
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.databinding.ActivityOnBoardingBinding
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import app.onboarding.OnBoardingController
import app.onboarding.OnBoardingVisibilityTask
import app.core.DisplayUtils
import loading.LoadingListener
import logging.AppLogger
import onboarding.OnBoardingListener
import onboarding.OnBoardingQuestionListener
import app.ui.click.ViewClickDispatcher
import app.common.CallbackDispatcher
import utils.replaceFragment
import utils.sendEvent

class OnBoardingActivity : PABaseActivity(), OnBoardingListener, OnBoardingQuestionListener, LoadingListener,
    EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Inflated on first use, which is setContentView in onCreate; the unsynchronized lazy is only
     * sound while every access stays on the main thread.
     */
    val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityOnBoardingBinding.inflate(
            layoutInflater
        )
    }

    override fun onPermissionsGranted(requestCode: Int, permissions: MutableList<String>) {
        AppLogger.debug("requestCode: $requestCode perms:$permissions")
        // Only a grant that includes RECORD_AUDIO restarts AudioAPI; the flow moves on either way.
        if (permissions.indexOf(Manifest.permission.RECORD_AUDIO) != -1) {
            AudioAPI.getInstance().restart()
        }
        advanceOrComplete()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        AppLogger.debug("requestCode: $requestCode perms:$perms")
        val helper = PermissionHelper.newInstance(this)
        for (perm in perms) {
            // only a permission that may no longer be asked for leads to the settings dialog
            if (!helper.shouldShowRequestPermissionRationale(perm)) {
                // At most one dialog is shown, because the loop breaks after the first match.
                AppSettingsDialog.Builder(this)
                    .setRationale(getString(2131952115))
                    .setTitle(getString(2131952155))
                    .setPositiveButton(getString(android.R.string.ok))
                    .setNegativeButton(getString(android.R.string.cancel))
                    .setRequestCode(16061)
                    .build().show()
                break
            }
        }
        // The flow advances at once, even while the settings dialog is open, rather than waiting
        // for the user to come back.
        advanceOrComplete()
    }

    override fun onRationaleAccepted(requestCode: Int) {
        AppLogger.debug("requestCode: $requestCode")
        // The user accepted the rationale, so the request is made again; if the permission was
        // granted meanwhile, nothing happens.
        requestAudioPermission()
    }

    override fun onRationaleDenied(requestCode: Int) {
        AppLogger.debug("requestCode: $requestCode")
        // Declining the rationale skips the permission and continues the flow.
        advanceOrComplete()
    }

    @JvmField
    val boardingState: OnBoardingController = OnBoardingController()

    /**
     * Example with three questions: lastIndex is 2, so at retryCount 0 or 1 the index is bumped
     * and the next question is shown, and at 2 onboarding completes.
     */
    fun advanceOrComplete() {
        AppLogger.debug("progress to next question or complete on boarding")
        val lastIndex = boardingState.onBoardingModel?.questions?.lastIndex
        // A null model or question list gives a null lastIndex, which never matches, so the index
        // is bumped and showCurrentQuestion, finding no question, finishes the activity.
        if (lastIndex == boardingState.retryCount) {
            completeOnBoarding()
        } else {
            boardingState.retryCount++
            showCurrentQuestion()
        }
    }

    fun completeOnBoarding() {
        AppLogger.debug("on boarding completed launching next screen")
        // The skip flag is written before the onboardingComplete event is sent and the next screen
        // is opened.
        boardingState.userDefaults.skipOnBoarding = true
        val payload = AnalyticsEvent(9).put("type", "default")
        val event = AnalyticsEvent("onboardingComplete", 12)
        event.params.put("onboarding", payload)
        sendEvent(event)
        if (!boardingState.iapManager.showIapScreen(
                this,
                BIManager.IapContext.ON_BOARDING.value,
                IapConfigParams.IapAction.ON_BOARDING
            )
        ) {
            // Home is opened only when showIapScreen returns false; either way this activity
            // finishes.
            startHomeActivity(ActivityInitiator.ON_BOARDING, this)
        }
        finish()
    }

    fun requestAudioPermission() {
        // If the permission is already held, nothing is requested and no callback fires, so the
        // caller has to move the flow on itself.
        if (!DisplayUtils.hasAudioPermission(
                this
            )
        ) {
            AppLogger.debug("requestAudioRecordPermission")
            val permission = arrayOf(Manifest.permission.RECORD_AUDIO)
            val helper = PermissionHelper.newInstance(this)
            val rationale = helper.context.getString(2131952098)
            val positiveButton = helper.context.getString(2131951684)
            val negativeButton = helper.context.getString(2131951631)
            // EasyPermissions shows the rationale first when the platform asks for one; the result
            // comes back through onRequestPermissionsResult to the callbacks above.
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(this, RECORD_AUDIO_REQUEST_CODE, *permission)
                    .setRationale(rationale ?: helper.context.getString(2131952114))
                    .setPositiveButtonText(positiveButton ?: helper.context.getString(android.R.string.ok))
                    .setNegativeButtonText(negativeButton ?: helper.context.getString(android.R.string.cancel))
                    .build()
            )
        }
    }

    fun showCurrentQuestion() {
        // The question is passed as a Serializable under "param_question" and replaces whatever
        // fragment is in the layoutId container.
        val question = boardingState.onBoardingModel?.questions?.getOrNull(boardingState.retryCount)
        if (question != null) {
            val questionFragment = OnBoardingQuestionFragment()
            val args = Bundle()
            args.putSerializable("param_question", question)
            questionFragment.arguments = args
            replaceFragment(this, questionFragment, boardingState.layoutId)
        } else {
            // An index past the end finishes the activity without marking completion or opening
            // another screen.
            finish()
        }
    }

    override fun showLoader() {
        // Posting to the UI thread lets LoadingListener callers run on any thread.
        runOnUiThread(OnBoardingVisibilityTask(this, 0))
    }

    override fun hideLoader() {
        runOnUiThread(OnBoardingVisibilityTask(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Without a model there is nothing to show, so the activity closes and opens home with the
        // LAUNCHER initiator instead of ON_BOARDING.
        if (boardingState.onBoardingModel == null) {
            AppLogger.error("failed to initiate activity, missing required argument model")
            finish()
            startHomeActivity(ActivityInitiator.LAUNCHER, this)
            return
        }

        val model = boardingState.onBoardingModel
        if (model != null) {
            // The intro is added with its class name as tag, which is how onButtonClick finds it
            // again.
            val introFragment = OnBoardingIntroFragment()
            val args = Bundle()
            args.putSerializable(OnBoardingIntroFragment.ARG_ON_BOARDING_MODEL, model)
            introFragment.arguments = args
            // A failed commit is only logged, and the onboardingStart event is still sent after
            // it.
            try {
                supportFragmentManager.beginTransaction()
                    .add(boardingState.layoutId, introFragment, OnBoardingIntroFragment::class.java.name)
                    .commit()
            } catch (e: Exception) {
                AppLogger.exception(e)
            }
            AppLogger.debug("on boarding started launching intro screen")
            val payload = AnalyticsEvent(9).put("type", "default")
            val event = AnalyticsEvent("onboardingStart", 13)
            event.params.put("onboarding", payload)
            sendEvent(event)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AppLogger.debug("requestCode: $requestCode permissions:$permissions grantResults:$grantResults")
        // This forwarding is what turns the platform result into onPermissionsGranted,
        // onPermissionsDenied and the rationale callbacks on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.debug("requestCode: $requestCode resultCode:$resultCode")
        // Only this request code moves the flow on; any other result is just logged.
        if (requestCode == 21125) {
            advanceOrComplete()
        }
    }

    /** The intro's "get started" (ViewClickDispatcher's intro branch): the first question, or the end. */
    override fun onButtonClick() {
        // If no fragment is found under the intro tag, the click is dropped silently.
        val intro = supportFragmentManager.findFragmentByTag(OnBoardingIntroFragment::class.java.name) ?: return
        ViewClickDispatcher(intro, 7).onClick(null)
    }

    /**
     * A picked answer (CallbackDispatcher's answer branch): its actions run, and the flow moves on
     * unless the microphone request moves it on when it returns.
     */
    override fun onAnswerSelected(position: Int) {
        // Takes whatever fragment fills the container, which after showCurrentQuestion is the
        // question fragment; when the container is empty, the answer is ignored.
        val question = supportFragmentManager.findFragmentById(boardingState.layoutId) ?: return
        CallbackDispatcher(question, 15).invoke(position)
    }

    companion object {
        const val INITIAL_STEP: Int = 0

        /** The microphone request of a question's answer. */
        const val RECORD_AUDIO_REQUEST_CODE: Int = 1
    }
}
