/*
 * Shows a full-screen lock over a blurred screenshot until the next daily unlock, with a live
 * countdown and a button that opens the purchase flow. When the view is created, it blurs the
 * screenshot, binds texts chosen by the view controller, starts a one-second countdown and tells
 * the callback it is presented. Each tick rereads the time and text state from the controller.
 * When the countdown ends, the fragment removes itself and reports this through the same callback.
 * screenShotForBlur is read only while the view is being created.
 */
package com.galmefen.piano.keyboard.usage

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseFragment
import com.galmefen.piano.keyboard.databinding.FragmentUsageLockScreenBinding
import app.core.DisplayUtils
import logging.AppLogger

class UsageLockScreenFragment : PABaseFragment(R.layout.fragment_usage_lock_screen), View.OnClickListener {

    private val binding: FragmentUsageLockScreenBinding by FragmentViewUtils.viewBinding(this, FragmentUsageLockScreenBinding::bind)
    private val vc = UsageLockScreenFragmentVC()

    var callback: IUsageLockScreen? = null
    var screenShotForBlur: Bitmap? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBlurBackground(view)
        bindViews()
        initTimer(view)
        callback?.onLockScreenPresented()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that removeSelf calls made after destruction notify nothing.
        callback = null
    }

    private fun bindViews() = with(binding) {
        title.text = getString(vc.titleText)
        description.text = getString(vc.descriptionText)
        caption.label.text = getString(vc.positiveButtonText)
        // Texts are reread from the controller on each call, so the timer can call this again to
        // switch to the unlock-soon set.
        caption.root.setOnClickListener(this@UsageLockScreenFragment)
    }

    override fun onClick(v: View?) = when (v?.id) {
        R.id.caption -> vc.showIap(activity)
        else -> Unit
    }

    private var timer: CountDownTimer? = null

    // Counts down to the next daily unlock, refreshing the hours/minutes/seconds fields every second
    private fun initTimer(view: View) {
        // The duration is read only once: 3725 seconds left gives a 3,725,000 ms timer ticking
        // every 1000 ms, and zero finishes at once.
        timer = object : CountDownTimer(vc.secondsLeftToUnlock * 1000, 1000) {
            // Ignores millisUntilFinished and rereads the remaining time from the controller on
            // each tick.
            override fun onTick(millisUntilFinished: Long) = with(binding) {
                mode.textView.text = vc.timeHoursUntilUnlock
                mode.view.text = vc.timerMinutesUntilUnlock
                mode.extra.text = vc.timerSecondsUntilUnlock
                // True only on the first tick after unlock becomes soon, so the texts are rebound
                // just once.
                if (vc.shouldUpdateTexts) bindViews()
            }

            override fun onFinish() {
                AppLogger.instance.log("lock timer finished")
                onLockStatusChanged { removeSelf() }
            }
        }.start()
    }

    private fun setBlurBackground(view: View) {
        screenShotForBlur?.let { bitmap ->
            val contextI = context ?: return
            // If there is no screenshot or no context, or the blur returns null, the layout's own
            // background stays.
            DisplayUtils.blurBitmap(contextI, bitmap, 0.08f)?.let {
                view.background = BitmapDrawable(resources, it)
            }
        }
    }

    fun removeSelf() {
        // Removal goes through the parent fragment; without one, only the callback is told.
        parentFragment?.let { removeLockScreenFromView(it, this) }
        callback?.onLockScreenRemoved()
    }

    interface IUsageLockScreen {
        fun onLockScreenPresented()
        fun onLockScreenRemoved()
    }
}
