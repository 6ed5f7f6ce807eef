/*
 * Runs one UI step on a LoginActivity, chosen by action number. The steps are: close with a fade,
 * present email verification, cover the screen with the loader, cancel, schedule verification, or
 * hide the loader. Action 4 posts a new task with action 1 through runOnUiThread, so one task can
 * queue another of the same type. Every action other than 0 to 4 hides the loader.
 */
package app.login.flow

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.util.ViewUtils
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.login.verification.LoginEmailVerificationFragment
import logging.AppLogger
import motion.ServiceLocator

class LoginActivityTask(
    val activity: LoginActivity,
    val action: Int
) : Runnable {
    override fun run() {
        val activity = activity
        when (action) {
            0 -> {
                val bitmap = LoginActivity.splashBitmap
                // Calling overridePendingTransition straight after finish replaces the default
                // exit animation with a fade.
                activity.finish()
                activity.overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
            }

            1 -> {
                val bitmap = LoginActivity.splashBitmap
                AppLogger.logger.tag("LoginActivity")
                AppLogger.logger.debug("email login requires verification, present verification fragment")
                // When there is no login id, nothing is shown and the label keeps its visibility.
                val email = activity.authManager.loginId as String?
                if (email != null) {
                    // Show the email verification screen on top of the login screen
                    val fragment: Fragment = LoginEmailVerificationFragment()
                    val bundle = Bundle()
                    bundle.putString("arg_email", email)
                    fragment.arguments = bundle
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    // A failed commit is logged rather than thrown, and the label below is hidden
                    // either way.
                    try {
                        transaction.add(2131361873, fragment)
                        // The back stack entry lets Back pop the verification screen and return to
                        // login.
                        transaction.addToBackStack(null)
                        transaction.commit()
                    } catch (e: Exception) {
                        AppLogger.logger.exception(e)
                    }
                    val emailButton = activity.binding.label
                    ViewUtils.setVisibleOrGone(emailButton, false)
                }
            }

            2 -> {
                val bitmap = LoginActivity.splashBitmap
                val rootView = activity.window?.decorView
                // When the window has a decor view, a screenshot of it becomes the loader's
                // background. The loader then shows a still image of the screen. Without one, the
                // loader is shown with its background unchanged.
                val bitmap0 = rootView?.let { ViewUtils.screenshot(it) }

                if (bitmap0 != null) {
                    ServiceLocator.applyBackground(bitmap0, activity.loaderView)
                }
                ViewUtils.setVisibleOrGone(activity.loaderView, true)
            }

            3 -> {
                val bitmap = LoginActivity.splashBitmap
                // The activity finishes as RESULT_CANCELED before the loader is hidden.
                activity.finishWithResult(Activity.RESULT_CANCELED, false)
                activity.hideLoader()
            }

            4 -> {
                val bitmap = LoginActivity.splashBitmap
                // Action 1 runs later on the UI thread, so hideLoader usually happens first.
                activity.runOnUiThread(LoginActivityTask(activity, 1))
                activity.hideLoader()
            }

            else -> ViewUtils.setVisibleOrGone(activity.loaderView, false)
        }
    }
}
