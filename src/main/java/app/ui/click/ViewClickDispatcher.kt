package app.ui.click

import app.dialog.AppDialog
import android.animation.ValueAnimator
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import com.facebook.login.DeviceAuthDialog
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.play.core.install.InstallException
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.boarding.OnBoardingActivity
import com.galmefen.piano.keyboard.boarding.intro.OnBoardingIntroFragment
import com.galmefen.piano.keyboard.boarding.video.OnBoardingVideoFragment
import logging.AppLogger
import app.login.CourseSession
import app.animation.AnimatorUpdateHandler
import appupdate.UpdateManager
import appupdate.UpdateRunnable
import appupdate.UpdateService
import appupdate.internal.UpdateLogger

/**
 * One click listener shared by several views. clickType picks the branch and decides what target
 * is cast to, so a mismatched pair throws ClassCastException on click.
 */
class ViewClickDispatcher(
    val target: Any,
    val clickType: Int,
) : View.OnClickListener
{
    override fun onClick(clickedView: View?) {
        when (clickType) {
            0 -> {
                val view = target as ProgressView
                // Nothing happens when the view has no edit text. Otherwise the text is cleared
                // before refreshState, so the refresh sees the empty field.
                view.editText?.let { editText ->
                    editText.text?.clear()
                    view.refreshState()
                }
            }
            1 -> {
                (target as DataSpec).handleClick()
            }
            2 -> { // Toggles password visibility and keeps the cursor position
                val view = target as HintView
                view.editText?.let { editText ->
                    val selectionEnd = editText.selectionEnd
                    val transformation = editText.transformationMethod
                    // Masking counts as on only when the current method is a
                    // PasswordTransformationMethod. Any other method, or none, switches masking
                    // on.
                    if (editText.let {
                            transformation != null && transformation is PasswordTransformationMethod
                        }) {
                        editText.transformationMethod = null
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    // The end saved before the switch is put back. A negative value means there is
                    // no selection, so it is skipped.
                    if (selectionEnd >= 0) {
                        editText.setSelection(selectionEnd)
                    }
                    view.refreshState()
                }
            }
            3 -> {
                val dialog = target as AppDialog
                dialog.cancel()
            }
            4 -> { // Play Core completeUpdate flow
                val model = (target as CourseSession).updateManager as UpdateManager?
                if (model != null) {
                    val packageName = model.context.packageName
                    val service = model.service
                    val connection = service.connection
                    // Without a connection the request cannot be posted, so code -9 is logged and
                    // wrapped in InstallException instead.
                    if (connection == null) {
                        val args = arrayOf<Any>(-9)
                        val log = UpdateService.logger
                        // 6 is Log.ERROR. The message is only formatted when the PlayCore tag logs
                        // at that level.
                        if (Log.isLoggable("PlayCore", 6)) {
                            Log.e("PlayCore", UpdateLogger.format(log.tag, "onError(%d)", args))
                        }
                        Tasks.forException<Void>(InstallException(-9))
                    } else {
                        UpdateService.logger.info("completeUpdate(%s)", arrayOf<Any>(packageName))
                        val completionSource = TaskCompletionSource<Void>()
                        val runnable1 = UpdateRunnable(service, completionSource, completionSource, packageName, 1)
                        // runnable1 is wrapped in runnable2, which runs on the connection's
                        // handler. The same completion source is passed twice, and its task tracks
                        // the outcome.
                        val runnable2 = UpdateRunnable(connection, completionSource, completionSource, runnable1, 2)
                        connection.handler().post(runnable2)
                        completionSource.task
                    }
                }
            }
            5 -> {
                val fragmentActivity = target as DeviceAuthDialog
                fragmentActivity.U()
            }
            6 -> {
                val datePicker = target as MaterialDatePicker<*>
                datePicker.S()
                throw java.lang.NullPointerException()
            }
            else -> { // Get started button of the onboarding intro
                val fragment = target as OnBoardingIntroFragment
                AppLogger.instance.debug("getStartedButtonTapped")
                val listener = fragment.listener
                if (listener != null) {
                    val activity = listener as OnBoardingActivity
                    AppLogger.instance.debug("initiating first question fragment")
                    // The sound plays on every path once a listener exists. A missing manager
                    // throws as an unset lateinit property would.
                    val it = activity.boardingState.soundFXManager
                        ?: throw UninitializedPropertyAccessException("lateinit property soundFXManager has not been initialized")
                    it.play(SoundEffectPlayer.Sound.NOTIFICATION_OUT)
                    val onBoarding = activity.boardingState.onBoardingModel
                    val questions = onBoarding?.questions
                    // A null model or a null or empty question list ends onboarding at once.
                    val isEmpty = questions == null || questions.isEmpty()
                    if (!isEmpty) {
                        val fragmentById = activity.getSupportFragmentManager().findFragmentById(2131361879)
                        if (fragmentById != null) {
                            val videoFragment = fragmentById as OnBoardingVideoFragment
                            val mediaPlayerWrapper = videoFragment.player
                            if (mediaPlayerWrapper != null) {
                                mediaPlayerWrapper.h0()
                                // Animates from the player's o0 value down to 0.2 over 1200 ms.
                                // This is skipped when the fragment or player is absent.
                                val animator = ValueAnimator.ofFloat(mediaPlayerWrapper.o0, 0.2f)
                                animator.setDuration(1200L)
                                animator.addUpdateListener(AnimatorUpdateHandler(0, mediaPlayerWrapper, animator))
                                animator.start()
                            }
                        }
                        // Runs whether or not the video fragment was found.
                        activity.showCurrentQuestion()
                    } else {
                        activity.completeOnBoarding()
                    }
                }
            }
        }
    }
}
