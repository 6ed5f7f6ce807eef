/*
 * Shows the splash screen and hands off to the home activity, going straight there when
 * PAApp.isVisible is already true at onCreate. Dependencies come from PAApp.component while the
 * activity is constructed, before any lifecycle call. Otherwise launching is driven by a
 * SplashActivityCallback given to observeNetworkConnectivity. An update result reaches
 * onGoogleUpdateResultCompletion, which goes home only on CONTINUE. At onResume with the app
 * visible, the title animation plays and home starts when it ends.
 */
package com.galmefen.piano.keyboard.splash

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.transition.Visibility
import app.launcher.Launcher
import app.splash.SplashActivityCallback
import app.splash.SplashPresenter
import app.ui.binding.ActivitySplashBinding
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.common.ActivityInitiator
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol.NewVersionAlertResult
import logging.AppLogger

class SplashActivity : PABaseActivity() {

  /**
   * Inflated on first access; NONE mode adds no locking, so that first access must stay on one
   * thread.
   */
  private val binding by lazy(mode = LazyThreadSafetyMode.NONE) {
    ActivitySplashBinding.inflate(layoutInflater)
  }

  internal val splashPresenter = SplashPresenter().apply {
    popupPresenter = PAApp.component.popupPresenterProvider.get()
  }
  internal val settings: Launcher

  /**
   * Runs at construction, so PAApp.component must be ready before the system instantiates this
   * activity; apart from settings, the fields set here are not declared in this class.
   */
  init {
    val component = PAApp.component
    googleInAppUpdateController = component.googleInAppUpdateControllerProvider.get()
    navigationController = component.navigationControllerProvider
      .get()
    courseManager = component.courseManagerProvider.get()
    popupPresenter = component.popupPresenterProvider.get()
    midiKeyboard = component.midiKeyboardProvider.get()
    settings = component.launcherProvider.get()
  }

  companion object {
    private const val DEFAULT_FLAG = 0
  }

  // The caller's completion is replaced so that the result is handled by this activity
  override fun handleAppUpdateResult(resultCode: Int, completion: (NewVersionAlertResult) -> Unit) {
    super.handleAppUpdateResult(resultCode) { result ->
      onGoogleUpdateResultCompletion(result)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val root = binding.root
    val logger = AppLogger
    logger.tag("SplashActivity")
    logger.info("onCreate")
    // Already visible: home starts at once, and both the content view and the connectivity check
    // are skipped.
    if (PAApp.isVisible) {
      logger.tag("SplashActivity")
      logger.debug("launch is completed, aborting splash. navigate to home activity")
      startHomeActivity(ActivityInitiator.LAUNCHER, this)
      return
    }
    setContentView(root)
    logger.debug("Starting splash activity")
    binding.versionText.text = "1.5.0 "
    // The launch starts from the connectivity callback, and the new-version check follows it.
    observeNetworkConnectivity(SplashActivityCallback(this, 0))
  }

  override fun onGoogleUpdateResultCompletion(result: NewVersionAlertResult) {
    super.onGoogleUpdateResultCompletion(result)
    // Only CONTINUE leads home; any other result leaves this activity as it is.
    when (result) {
      NewVersionAlertResult.CONTINUE -> {
        startHomeActivity(ActivityInitiator.LAUNCHER, this)
      }
      else -> Unit
    }
  }

  /**
   * Reveals the title with a bottom slide and a fade and animates the icon, all together; the
   * callback runs from the set's end listener.
   */
  internal fun animateTitleEntry(onTransitionEnd: () -> Any?) {
    AppLogger.debug("animate title entry")
    val title = binding.splashIconText
    val content: ConstraintLayout = binding.root

    val duration = 420L
    // The fade runs twice as long as the slide, 840 against 420 ms, so the title keeps fading
    // after it lands.
    val durationAlpha = 840L
    val startDelay = 100L

    val transitionSlide = Slide().apply {
      slideEdge = Gravity.BOTTOM
      mode = Visibility.MODE_IN
      setInterpolator(OvershootInterpolator(0.8f))
      setDuration(duration)
      addTarget(title)
    }

    val transitionFade = Fade().apply {
      mode = Visibility.MODE_IN
      setDuration(durationAlpha)
      addTarget(title)
    }

    val transitionIcon: Transition = y0.h_2().apply {
      addTarget(binding.splashIcon)
      setInterpolator(OvershootInterpolator(5f))
      // Starting 210 ms in and lasting 210 ms, the icon finishes at 420 ms, together with the
      // slide.
      setDuration(210L)
      setStartDelay(210L)
    }

    val set = TransitionSet()
      .addTransition(transitionSlide)
      .addTransition(transitionFade)
      .addTransition(transitionIcon)
      .setOrdering(TransitionSet.ORDERING_TOGETHER)
      .addListener(object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
          onTransitionEnd.invoke()
        }
      })

    // beginDelayedTransition must come before the visibility change so the transition captures it;
    // both run 100 ms after posting.
    title.postDelayed({
      TransitionManager.beginDelayedTransition(content, set)
      title.visibility = View.VISIBLE
    }, startDelay)
  }

  override fun onResume() {
    super.onResume()
    val logger = AppLogger
    logger.tag("SplashActivity")
    logger.info("onResume")
    if (PAApp.isVisible) {
      // Home starts only when the whole set ends, which is after the 840 ms fade.
      animateTitleEntry(onTransitionEnd = {
        startHomeActivity(ActivityInitiator.LAUNCHER, this)
      })
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    val logger = AppLogger
    logger.tag("SplashActivity")
    logger.info("ondestroy")
  }
}
