/*
 * Click listener that routes on clickType, but every value reaches the single else branch, which
 * treats the target as the onboarding intro fragment. On a tap it plays a sound effect. It then
 * either starts the background video, fades its volume and shows the current question, or
 * completes onboarding when there are no questions. Nothing happens when the fragment has no
 * listener.
 */
package app.ui.click

import android.animation.ValueAnimator
import android.view.View
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.boarding.OnBoardingActivity
import com.galmefen.piano.keyboard.boarding.intro.OnBoardingIntroFragment
import com.galmefen.piano.keyboard.boarding.video.OnBoardingVideoFragment
import logging.AppLogger
import app.animation.AnimatorUpdateHandler

class ViewClickDispatcher(
    val target: Any,
    val clickType: Int,
) : View.OnClickListener
{
    override fun onClick(clickedView: View?) {
        when (clickType) {
            else -> { // Get started button of the onboarding intro
                // Any target that is not an OnBoardingIntroFragment makes this cast throw
                // ClassCastException.
                val fragment = target as OnBoardingIntroFragment
                AppLogger.instance.debug("getStartedButtonTapped")
                val listener = fragment.listener
                if (listener != null) {
                    val activity = listener as OnBoardingActivity
                    AppLogger.instance.debug("initiating first question fragment")
                    // The sound manager must be set on the boarding state before the tap, or this
                    // throws before anything is shown.
                    val it = activity.boardingState.soundFXManager
                        ?: throw UninitializedPropertyAccessException("lateinit property soundFXManager has not been initialized")
                    it.play(SoundEffectPlayer.Sound.NOTIFICATION_OUT)
                    val onBoarding = activity.boardingState.onBoardingModel
                    val questions = onBoarding?.questions
                    // A null model, a null list and an empty list all count as empty, so each of
                    // them leads to completing onboarding.
                    val isEmpty = questions == null || questions.isEmpty()
                    if (!isEmpty) {
                        // The fragment found under this fixed id must be an
                        // OnBoardingVideoFragment if it exists, or the cast below throws.
                        val fragmentById = activity.getSupportFragmentManager().findFragmentById(2131361879)
                        if (fragmentById != null) {
                            val videoFragment = fragmentById as OnBoardingVideoFragment
                            val mediaPlayerWrapper = videoFragment.player
                            if (mediaPlayerWrapper != null) {
                                mediaPlayerWrapper.play()
                                // Fades the player's volume down to 0.2 over 1200 ms.
                                // This is skipped when the fragment or player is absent.
                                val animator = ValueAnimator.ofFloat(mediaPlayerWrapper.volume, 0.2f)
                                animator.setDuration(1200L)
                                // AnimatorUpdateHandler of kind 0 gets each animation frame along
                                // with the player and the animator.
                                animator.addUpdateListener(AnimatorUpdateHandler(0, mediaPlayerWrapper, animator))
                                animator.start()
                            }
                        }
                        // The current question is shown whether or not the video and its fade were
                        // started.
                        activity.showCurrentQuestion()
                    } else {
                        activity.completeOnBoarding()
                    }
                }
            }
        }
    }
}
