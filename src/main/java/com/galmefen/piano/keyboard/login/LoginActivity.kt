package com.galmefen.piano.keyboard.login

import F6.CallbackDispatcher
import analytics.AnalyticsEvent
import H4.FrameRowBinding
import I3.LoginCoordinator
import P3.BIContext
import U4.LoadingHost
import U4.LoginActivityTask
import V4.GoogleLoginProvider
import W4.EmailVerificationHost
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.fragment.app.a_2
import logging.AppLogger
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.common.reflect.t_2
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseActivity
import kotlin.LazyThreadSafetyMode
import analytics.AnalyticsLogger
import motion.ServiceLocator

class LoginActivity : PABaseActivity(), LoadingHost, View.OnClickListener,
	 EmailVerificationHost {

	// <Views>
	private val binding by lazy(LazyThreadSafetyMode.NONE) {
		// Lazy init is unsynchronized, so binding must be accessed only from the main thread.
		FrameRowBinding.inflate(layoutInflater)
	}

	private lateinit var loaderView:LottieAnimationView
	// </Views>

	private val authManager = LoginCoordinator(1)
	private val handler = Handler()

	// <AuthHelpers>
	private val loginFragment:LoginFragment = LoginFragment()

	private val signInCallback = CallbackDispatcher(this, 7)
	// </AuthHelpers>

	override fun hideLoader() {
		// Posted to the UI thread so the loader can be toggled from any thread.
		runOnUiThread(LoginActivityTask(this, 5))
	}

	override fun isLoading():Boolean {
		// loaderView is lateinit, so this throws if called before onCreate assigns it.
		return loaderView.visibility == View.VISIBLE
	}

	fun finishWithResult(result:Int, existingUser:Boolean) {
		val intent = Intent()
		intent.putExtra("ExistingUser", existingUser)
		setResult(result, intent)

		val fragmentManager = supportFragmentManager
		// Pop every entry off the back stack
		do {
		} while (fragmentManager.d.size + (if (fragmentManager.h != null) 1 else 0) > 0
			&& fragmentManager.T(-1, 0))
		handler.postDelayed(LoginActivityTask(this, 0), 500)
	}

	fun skipSignIn() {
		val biContext = authManager.analyticsTracker as BIContext?
		if (biContext != null) {
			// The skip event is reported only when a BI context arrived in the intent.
			val event: AnalyticsEvent = AnalyticsEvent("signInSkip", 20)
			(event.params as AnalyticsEvent).put("context", biContext.value)
			AnalyticsLogger.report(event)
		}
		runOnUiThread(LoginActivityTask(this, 3))
	}

	override fun onActivityResult(requestCode:Int, resultcode:Int, data:Intent?) {
		super.onActivityResult(requestCode, resultcode, data)
		// Every result goes to the Facebook handler; only request code 4141 also goes to Google.
		authManager.handleActivityResult(LoginProvider.FACEBOOK,
			data, signInCallback, requestCode, resultcode)
		if (requestCode == 4141) {
			authManager.handleActivityResult(LoginProvider.GOOGLE,
				data, signInCallback, requestCode, resultcode)
		}
	}

	override fun onBackPressed() {
		// Back is ignored while the loader is visible.
		if (isLoading()) return

		super.onBackPressed()
		finishWithResult(RESULT_CANCELED, false)
	}

	override fun onClick(v:View?) {
		when (v?.id) {
			R.id.link_skip -> {
				// Disabled first so repeated taps cannot trigger skipSignIn again.
				binding.label.isEnabled = false
				skipSignIn()
			}
		}
	}

	override fun onCreate(savedInstanceState:Bundle?) {
		super.onCreate(savedInstanceState)
		val logger = AppLogger.log
		logger.tag("LoginActivity")
		logger.debug("onCreate")
		// The caller must set splashBitmap before launch; without it the activity closes
		// immediately.
		if (splashBitmap == null) {
			finish()
			return
		}
		setContentView(binding.frame)
		val googleLoginProvider = (authManager.loginProviders as t_2).c as GoogleLoginProvider
		googleLoginProvider.googleSignInClient = GoogleSignIn.getClient(
			this,
			GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(getString(2131951953))
				.build())

		authManager.bridge = this

		intent.getStringExtra("biContext_intent_key")?.also {
			authManager.analyticsTracker = BIContext(it, 2)
		}
		binding.label.setOnClickListener(this)
		loaderView = binding.scroll.root as LottieAnimationView

		splashBitmap?.also {
			ServiceLocator.applyBackground(it, binding.fragmentLoginBackground)
		}
		// Cleared after use so the companion does not keep the bitmap referenced.
		splashBitmap = null

		// Only on first creation; on restore, the start event is not re-sent and no second
		// fragment is added.
		if (savedInstanceState == null) {
			val biContext = authManager.analyticsTracker as BIContext?
			if (biContext != null) {
				val event: AnalyticsEvent = AnalyticsEvent("signInStart", 21)
				(event.params as AnalyticsEvent).put("context", biContext.value)
				AnalyticsLogger.report(event)
			}
			a_2(supportFragmentManager).also {
				try {
					it.b = 2130772024
					it.c = 2130772025
					it.d = 2130772024
					it.e = 2130772025
					it.e(
						R.id.content,
						loginFragment,
						null
					)
					it.c(null)
					it.h()
				} catch (e:Exception) {
					AppLogger.log.error(e)
				}
			}
		}
	}

	override fun onDestroy() {
		val logger = AppLogger.log
		logger.tag("LoginActivity")
		logger.debug("onDestroy")
		// Cleared so the coordinator stops referencing this activity after destruction.
		authManager.bridge = null
		super.onDestroy()
	}

	override fun showLoader() {
		runOnUiThread(LoginActivityTask(this, 2))
	}

	companion object {
		var splashBitmap:Bitmap? = null
	}
}
