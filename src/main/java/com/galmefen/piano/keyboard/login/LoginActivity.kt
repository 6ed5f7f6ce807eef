/*
 * Hosts the login flow. createIntent stashes the caller's screenshot in the static splashBitmap,
 * and onCreate consumes it as the background. onCreate then configures Google sign-in, wires the
 * LoginCoordinator's bridge to this activity (cleared in onDestroy) and adds LoginFragment on a
 * fresh launch. Provider results come back through onActivityResult into the coordinator together
 * with signInCallback. A visible loader blocks back. finishWithResult returns the result code with
 * an ExistingUser extra.
 */
package com.galmefen.piano.keyboard.login

import app.common.CallbackDispatcher
import analytics.AnalyticsEvent
import com.galmefen.piano.keyboard.databinding.ActivityLoginBinding
import app.login.LoginCoordinator
import app.login.LoginProviders
import flow.LoginFlowListener
import app.login.flow.LoginActivityTask
import com.galmefen.piano.keyboard.login.providers.GoogleLoginProvider
import verify.EmailVerificationHost
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import logging.AppLogger
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseActivity
import kotlin.LazyThreadSafetyMode
import analytics.AnalyticsLogger
import motion.ServiceLocator

class LoginActivity : PABaseActivity(), LoginFlowListener, View.OnClickListener,
	 EmailVerificationHost {

	// <Views>
	val binding by lazy(LazyThreadSafetyMode.NONE) {
		// NONE skips locking; the first read happens in onCreate's setContentView on the main
		// thread.
		ActivityLoginBinding.inflate(layoutInflater)
	}

	lateinit var loaderView:LottieAnimationView
	// </Views>

	val authManager = LoginCoordinator(1)
	private val handler = Handler()

	// <AuthHelpers>
	val loginFragment:LoginFragment = LoginFragment()

	/**
	 * The same dispatcher is handed to the coordinator for every provider result.
	 */
	val signInCallback = CallbackDispatcher(this, 7)
	// </AuthHelpers>

	// The coordinator, whose inProgress flag is cleared when a login ends.
	val loginState:LoginCoordinator
		get() = authManager

	// After "later" logged the half-signed-in user out, the login closes as skipped.
	fun onLoginIncomplete() {
		// runOnUiThread lets this be called from any thread.
		runOnUiThread(LoginActivityTask(this, 3))
	}

	// A cancelled Google or Facebook login leaves the login screen as it was.
	fun onLoginInterrupted() {
		hideLoader()
	}

	override fun hideLoader() {
		runOnUiThread(LoginActivityTask(this, 5))
	}

	// loaderView is lateinit, so this throws if read before onCreate assigns it.
	override val isLoading:Boolean
		get() = loaderView.visibility == View.VISIBLE

	fun finishWithResult(result:Int, existingUser:Boolean) {
		val intent = Intent()
		// The caller receives this extra together with the given result code.
		intent.putExtra("ExistingUser", existingUser)
		setResult(result, intent)

		val fragmentManager = supportFragmentManager
		// Pop every entry off the back stack
		do {
		} while (fragmentManager.backStackEntryCount > 0
			&& fragmentManager.popBackStackImmediate())
		// The closing task runs 500 ms after the stack is cleared.
		handler.postDelayed(LoginActivityTask(this, 0), 500)
	}

	fun skipSignIn() {
		val biContext = authManager.analyticsTracker as String?
		if (biContext != null) {
			val event: AnalyticsEvent = AnalyticsEvent("signInSkip", 20)
			(event.params as AnalyticsEvent).put("context", biContext)
			AnalyticsLogger.report(event)
		}
		runOnUiThread(LoginActivityTask(this, 3))
	}

	override fun onActivityResult(requestCode:Int, resultcode:Int, data:Intent?) {
		super.onActivityResult(requestCode, resultcode, data)
		// Every result is offered to the Facebook handler. Only request code 4141 is also offered
		// to the Google handler.
		authManager.handleActivityResult(LoginProvider.FACEBOOK,
			data, signInCallback, requestCode, resultcode)
		if (requestCode == 4141) {
			authManager.handleActivityResult(LoginProvider.GOOGLE,
				data, signInCallback, requestCode, resultcode)
		}
	}

	override fun onBackPressed() {
		// While the loader is visible, back is swallowed entirely.
		if (isLoading) return

		super.onBackPressed()
		// A user backing out always reports RESULT_CANCELED with ExistingUser false.
		finishWithResult(RESULT_CANCELED, false)
	}

	override fun onClick(v:View?) {
		when (v?.id) {
			R.id.link_skip -> {
				// Disabling the label stops a repeated tap from reporting the skip twice.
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
		// The caller must set splashBitmap before launch; without it a first launch closes
		// immediately.
		if (splashBitmap == null && savedInstanceState == null) {
			finish()
			return
		}
		setContentView(binding.frame)
		val googleLoginProvider = (authManager.loginProviders as LoginProviders).google
		// The client requests the account email and an ID token for the client id held in the
		// string resource.
		googleLoginProvider.googleSignInClient = GoogleSignIn.getClient(
			this,
			GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(getString(2131951953))
				.build())

		// The coordinator calls back into this activity through bridge until onDestroy sets it to
		// null.
		authManager.bridge = this

		intent.getStringExtra("biContext_intent_key")?.also {
			authManager.analyticsTracker = it
		}
		binding.label.setOnClickListener(this)
		loaderView = binding.scroll.root as LottieAnimationView

		splashBitmap?.also {
			ServiceLocator.applyBackground(it, binding.fragmentLoginBackground)
		}
		// Clearing the field stops the static reference from holding the bitmap. A later
		// recreation with saved state skips both the background and the finish check.
		splashBitmap = null

		// On recreation the fragment manager restores the fragment, so it is added only on a fresh
		// launch.
		if (savedInstanceState == null) {
			val biContext = authManager.analyticsTracker as String?
			if (biContext != null) {
				val event: AnalyticsEvent = AnalyticsEvent("signInStart", 21)
				(event.params as AnalyticsEvent).put("context", biContext)
				AnalyticsLogger.report(event)
			}
			supportFragmentManager.beginTransaction().also {
				try {
					// The four animations are enter, exit, pop-enter and pop-exit.
					it.setCustomAnimations(R.anim.login_slide_in, R.anim.login_slide_out, R.anim.login_slide_in, R.anim.login_slide_out)
					it.add(
						R.id.content,
						loginFragment,
						null
					)
					// This back-stack entry is what finishWithResult and the default back handling
					// pop.
					it.addToBackStack(null)
					it.commit()
				} catch (e:Exception) {
					// The failure is only logged, and the activity stays open without the login
					// fragment.
					AppLogger.log.error(e)
				}
			}
		}
	}

	override fun onDestroy() {
		val logger = AppLogger.log
		logger.tag("LoginActivity")
		logger.debug("onDestroy")
		// Dropping the bridge keeps the coordinator from calling a destroyed activity.
		authManager.bridge = null
		super.onDestroy()
	}

	override fun showLoader() {
		runOnUiThread(LoginActivityTask(this, 2))
	}

	companion object {
		/**
		 * Shared by every instance; it holds the bitmap only between createIntent and the next
		 * onCreate.
		 */
		var splashBitmap:Bitmap? = null

		/**
		 * The intent that opens the login for a BI login context, over bitmap (a capture of the
		 * calling screen, kept in splashBitmap until onCreate shows it).
		 */
		fun createIntent(context:Context, loginContext:String?, bitmap:Bitmap?):Intent {
			splashBitmap = bitmap
			return Intent(context, LoginActivity::class.java).putExtra("biContext_intent_key", loginContext)
		}
	}
}
