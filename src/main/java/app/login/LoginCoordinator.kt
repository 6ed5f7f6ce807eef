/*
 * Coordinates sign-in. startLogin blocks overlapping attempts and starts an email, Google or
 * Facebook login. handleActivityResult turns a Google or Facebook activity result into a
 * LoginResult for a LoginResultHandler. The constructor pulls services from PAApp.component and
 * stores them in untyped fields, which each method casts back before use. After sign-in,
 * onSignInComplete refreshes voucher, referral and purchase state, onSignInError reports failures,
 * and both log analytics only when analyticsTracker is non-null. syncAccount starts the
 * asynchronous account data sync and passes its outcome to an AsyncContinuation.
 */
package app.login

import com.galmefen.piano.keyboard.PAApp

import android.content.Intent
import analytics.AnalyticsEvent
import analytics.AnalyticsLogger
import app.common.CallbackDispatcher
import app.course.CourseManager
import app.iap.IapManager
import app.launcher.Launcher
import app.login.email.EmailLoginProvider
import app.login.facebook.FacebookLoginProvider
import app.login.facebook.FacebookCompletion
import app.login.flow.AsyncContinuation
import app.login.flow.LoginResultHandler
import app.selrovex.SelrovexManager
import logging.AppLogger
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.login.LoginProvider
import com.galmefen.piano.keyboard.login.LoginResult
import com.galmefen.piano.keyboard.login.providers.GoogleLoginProvider
import com.galmefen.piano.keyboard.login.providers.GoogleLoginProvider.StatusCodes
import com.galmefen.piano.keyboard.parse.ParseManager

/**
 * Runs a sign-in with email, Google or Facebook for LoginActivity, syncs a returning user's
 * account and reports the outcome. Built with mode 1, which wires the login services.
 */
class LoginCoordinator {

    /**
     * Declared as Any?, so each use casts to the concrete type, and a null or mismatched value
     * fails at that cast rather than here.
     */
    val parseManager: Any?
    val courseManager: Any?
    val settings: Any?
    val selrovexManager: Any?
    val userDefaults: Any?
    val launcher: Any?
    var analyticsTracker: Any? = null
    var bridge: Any? = null
    /**
     * Holds the email passed to startLogin, which is null for a Google or Facebook start unless an
     * email was given.
     */
    var loginId: Any? = null
    val iapManager: Any?
    val loginProviders: Any?
    var inProgress: Boolean = false

    // Mode 1 wires the login services.
    constructor(mode: Int) {
        // Each service comes from its own provider and is cast on the way in; the event tracker is
        // fetched but discarded, so analyticsTracker stays null after construction.
        val component = PAApp.component
        parseManager = component.parseManagerProvider.get() as ParseManager?
        courseManager = component.courseManagerProvider.get() as CourseManager?
        settings = component.globalSettingsProvider.get() as GlobalSettings?
        selrovexManager = component.selrovexManagerProvider.get() as SelrovexManager?
        userDefaults = component.userDefaultsProvider.get() as UserDefaults?
        launcher = component.launcherProvider.get() as Launcher?
        iapManager = component.iapManagerProvider.get() as IapManager?
        component.eventTrackerProvider.get()
        // The non-null cast means a null parseManager throws here, so construction depends on the
        // component supplying one.
        loginProviders = LoginProviders(parseManager as ParseManager)
    }

    /**
     * Completes a Google or Facebook login when its activity result arrives; any other provider,
     * EMAIL included, does nothing.
     */
    fun handleActivityResult(
        provider: LoginProvider,
        intent: Intent?,
        completion: CallbackDispatcher,
        requestCode: Int?,
        resultCode: Int?
    ) {
        val providers = loginProviders as LoginProviders
        // The handler is built with 0 here, while startLogin builds its handler with 1.
        val handler = LoginResultHandler(this, provider, completion, 0)
        when (provider) {
            LoginProvider.GOOGLE -> {
                val googleProvider = providers.google as GoogleLoginProvider
                // getResult throws ApiException for a failed sign-in, which the catch below maps
                // to CANCELLED or ERROR.
                val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
                try {
                    val account = task.getResult(ApiException::class.java)
                    // A null account reports nothing to the handler.
                    if (account != null) {
                        val parse = googleProvider.parseManager
                        val googleProviderType = LoginProvider.GOOGLE
                        val email = account.email
                        val id = account.id
                        val idToken = account.idToken
                        val photoUrl = account.photoUrl?.toString()
                        val givenName = account.givenName
                        val familyName = account.familyName
                        val displayName = account.displayName
                        if (GoogleSignIn.hasPermissions(account)) parse.performLogin(
                            googleProviderType,
                            email,
                            id = id,
                            idToken = idToken,
                            photoUrl = photoUrl,
                            firstName = givenName,
                            lastName = familyName,
                            displayName = displayName,
                            completion = handler
                        )
                        // An account without the granted scopes is reported as
                        // DECLINED_PERMISSION, with the provider name as the message, in place of the login.
                        if (!GoogleSignIn.hasPermissions(account)) {
                            val perm = LoginResult.DECLINED_PERMISSION
                            perm.message = googleProviderType.toString()
                            handler.invoke(perm, false)
                        }
                    }
                } catch (e: ApiException) {
                    AppLogger.d("google signInResult:failed code=" + e.statusCode)
                    val statusCode = e.statusCode
                    // Only the two cancel codes give CANCELLED; any other status code gives ERROR
                    // carrying the exception message.
                    if (statusCode != StatusCodes.CANCELLED.code && statusCode != StatusCodes.USER_CANCELLED.code) {
                        val err = LoginResult.ERROR
                        err.message = e.message
                        handler.invoke(err, false)
                    } else {
                        handler.invoke(LoginResult.CANCELLED, false)
                    }
                }
            }
            LoginProvider.FACEBOOK -> {
                val facebookProvider = providers.facebook as FacebookLoginProvider
                val callbackManager = facebookProvider.callbackManager as CallbackManager
                // The non-null assertion runs before the requestCode check, so a null resultCode
                // throws even when requestCode is null.
                val resultCodeValue = resultCode!!
                // A result whose request code has no callback is dropped.
                callbackManager.onActivityResult(requestCode ?: return, resultCodeValue, intent)
            }
            else -> {}
        }
    }

    fun startLogin(
        activity: LoginActivity,
        provider: LoginProvider,
        email: String? = null,
        password: String? = null,
        completion: CallbackDispatcher
    ) {
        // A second call during a login returns without calling completion. In this class,
        // inProgress is cleared only on the null-email path.
        if (inProgress) {
            AppLogger.d("login already in progress, return.")
            return
        }

        inProgress = true
        AppLogger.d("Login started.")

        // A null or blank password is passed on as null; for example, "   " becomes null.
        val pwd = if (password != null && !password.isBlank()) password else null

        loginId = email

        val providers = loginProviders as LoginProviders
        // This handler is built with 1 and wraps completion for the email and Facebook paths; the
        // Google path returns through handleActivityResult instead.
        val handler = LoginResultHandler(this, provider, completion, 1)

        when (provider) {
            LoginProvider.EMAIL -> {
                val emailProvider = providers.email as EmailLoginProvider
                // With a null email, no login request is made and the login ends here.
                if (email != null) {
                    emailProvider.parseManager.performLogin(
                        LoginProvider.EMAIL,
                        email,
                        pwd,
                        completion = handler
                    )
                } else {
                    inProgress = false
                    activity.hideLoader()
                }
            }

            LoginProvider.GOOGLE -> {
                val googleProvider = providers.google as GoogleLoginProvider
                // Signing out first clears the cached Google account, so the sign-in intent does
                // not silently reuse it.
                googleProvider.googleSignInClient.signOut()
                val signInIntent = googleProvider.googleSignInClient.signInIntent
                // The activity receives the Google result under request code 4141.
                activity.startActivityForResult(signInIntent, 4141)
            }

            LoginProvider.FACEBOOK -> {
                val facebookProvider = providers.facebook as FacebookLoginProvider
                val loginManager = facebookProvider.loginManager as LoginManager
                // Log out of any previous Facebook session before starting a new one.
                loginManager.logOut()
                val permissions = facebookProvider.permissions as List<String>
                // The callback must be registered before logInWithReadPermissions, so that
                // callbackManager has a FacebookCompletion to deliver the result to.
                loginManager.registerCallback(facebookProvider.callbackManager as CallbackManager,
                    FacebookCompletion(facebookProvider, handler))
                // The result returns through handleActivityResult with FACEBOOK.
                loginManager.logInWithReadPermissions(activity, permissions)
            }

            else -> {}
        }
    }

    /**
     * Refreshes purchase-related state for the signed-in user, then stores authType and logs the
     * event.
     */
    fun onSignInComplete(authType: String, autoFb: Boolean) {
        val iap = iapManager as IapManager
        iap.activateVoucher(null)
        // Referral is active only while this date is later than settings.now(). With an expiration
        // one day ahead it is true; with one in the past, or a null date, it is false.
        val forcePremiumExpirationDate = iap.parseManager.forcePremiumExpirationDate
        val defaults = iap.userDefaults
        if (forcePremiumExpirationDate != null) {
            defaults.setReferralActive(null, forcePremiumExpirationDate.after(iap.settings.now()))
        } else {
            defaults.setReferralActive(null, false)
        }
        // Runs after the referral flag is written, so the notification reflects the updated state.
        iap.notifyPurchaseState()
        (userDefaults as UserDefaults).userAuthType = authType
        if (analyticsTracker != null) {
            // The signin parameters are nested under the signInComplete event rather than added at
            // its top level.
            val signIn = AnalyticsEvent(9).put("authType", authType).put("autoFB", autoFb)
            val event = AnalyticsEvent("signInComplete", 18)
            (event.params as AnalyticsEvent).put("signin", signIn)
            AnalyticsLogger.logEvent(event)
        }
    }

    fun onSignInError(errorMessage: String, authType: String, autoFb: Boolean) {
        if (analyticsTracker != null) {
            // The error code is the fixed value 1234; only the message varies.
            val error = AnalyticsEvent(9).put("code", 1234).put("message", errorMessage)
            val signIn = AnalyticsEvent(9).put("authType", authType).put("autoFB", autoFb)
            val event = AnalyticsEvent("signInError", 19)
            (event.params as AnalyticsEvent).put("error", error)
            (event.params as AnalyticsEvent).put("signin", signIn)
            AnalyticsLogger.logEvent(event)
        }
    }

    /**
     * Syncs the new account's data with the course, selrovex and launcher services; the
     * continuation receives cb, this coordinator and the provider once the task finishes.
     */
    fun syncAccount(cb: Function1<Any?, Any?>, provider: LoginProvider) {
        (parseManager as ParseManager)
            .syncNewAccountDataAsync(
                courseManager as CourseManager,
                selrovexManager as SelrovexManager,
                launcher as Launcher
            )
            .continueWith(AsyncContinuation(cb, this, provider, 0))
    }
}
