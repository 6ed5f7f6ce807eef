/*
 * Signs a user in with Facebook, Google or email through ParseManager, then either finishes at
 * once for a new user or first syncs an existing user's data. login() starts the flow for a
 * provider. Google results come back through handleActivityResult, and Facebook results are
 * forwarded there to the Facebook callback manager. Each path wraps the caller's completion in a
 * local callback that stamps the provider and userExisted on the result and sends ERROR_SYNC_USER
 * to finishLogin. finishLogin posts the sign-in status. For an existing user, syncUserThenFinish
 * chains the Parse sync tasks before reporting SUCCESS and storing the auth type. loginInProgress
 * turns away a second login() call while it is set.
 */
package com.galmefen.piano.keyboard.login

import android.content.Intent
import app.piano.keyboard.core.analytics.events.LoginErrorData
import app.piano.keyboard.core.analytics.events.LoginErrorEvent
import app.piano.keyboard.core.analytics.events.LoginEvent
import app.piano.keyboard.core.analytics.events.LoginEventData
import app.course.CourseManager
import app.di.AppComponent
import app.piano.keyboard.core.launcher.ActivityLauncher
import app.piano.keyboard.core.login.LoginProviders
import app.piano.keyboard.core.login.LoginTracker
import app.piano.keyboard.core.login.providers.FacebookLoginCallback
import com.galmefen.piano.keyboard.parse.ParseManager
import app.piano.keyboard.core.parse.UserContentContinuation
import app.piano.keyboard.core.parse.UserStateContinuation
import app.piano.keyboard.core.selrovex.SelrovexManager
import app.piano.keyboard.core.storage.UserDefaults
import app.piano.keyboard.core.ui.Loader
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.GlobalSettings
import app.iap.IapManager
import com.galmefen.piano.keyboard.login.providers.GoogleLoginProvider
import javax.inject.Inject
import timber.log.Timber

class LoginActivityVC {

    @Inject lateinit var userDefaults: UserDefaults
    @Inject lateinit var launcher: ActivityLauncher
    @Inject lateinit var parseManager: ParseManager
    @Inject lateinit var globalSettings: GlobalSettings
    @Inject lateinit var iapManager: IapManager
    @Inject lateinit var courseManager: CourseManager
    /**
     * Built in init from parseManager, so it can only be created after the injected fields are
     * assigned.
     */
    val loginProviders: LoginProviders
    @Inject lateinit var selrovexManager: SelrovexManager
    /**
     * Set to true when login() starts; while it is true, later login() calls return without
     * calling their completion.
     */
    var loginInProgress: Boolean
    var loader: Loader? = null

    /**
     * Holds the email passed to the latest login() call, which is null for providers called
     * without one.
     */
    var loginHint: String? = null
    /**
     * When null, setUserAuthType and reportLoginError skip analytics logging entirely.
     */
    var loginTracker: LoginTracker? = null

    /**
     * Fields are filled by hand from the app component's providers. The cast throws if the
     * component is not an AppComponent, and parseManager must be set before loginProviders is
     * built below.
     */
    init {
        (PAApp.component as AppComponent).run {
            parseManager = parseManagerProvider.get()
            courseManager = courseManagerProvider.get()
            globalSettings = globalSettingsProvider.get()
            selrovexManager = selrovexManagerProvider.get()
            userDefaults = userDefaultsProvider.get()
            launcher = launcherProvider.get()
            iapManager = iapManagerProvider.get()
            // the BI manager is obtained but not stored
            biManagerProvider.get()
        }
        loginProviders = LoginProviders(parseManager)
        loginInProgress = false
    }

    /**
     * For FACEBOOK, requestCode and resultCode must be non-null or the !! throws. For GOOGLE, the
     * sign-in intent is parsed. Any other provider is ignored and completion is never called.
     */
    fun handleActivityResult(provider: LoginProvider, intent: Intent?,
                             completion: (LoginResult) -> Unit,
                             requestCode: Int?, resultCode: Int?) {


        // Stamps provider and userExisted on every result. An ERROR_SYNC_USER result goes to
        // finishLogin instead of the caller, which posts sign-in status and, for an existing user,
        // retries the sync.
        val fp: (loginResult: LoginResult, userExisted: Boolean) -> Unit =
            { loginResult: LoginResult, userExisted: Boolean ->
                loginResult.provider = provider
                loginResult.userExisted = userExisted
                if (loginResult == LoginResult.ERROR_SYNC_USER)
                    finishLogin(this, userExisted, provider, completion)
                else
                    completion(loginResult)
            }

        when(provider) {

            LoginProvider.FACEBOOK -> loginProviders.facebook.run {
                callbackManager.onActivityResult(requestCode!!, resultCode!!, intent) }

            LoginProvider.GOOGLE -> loginProviders.google.run {
                try {
                    // getResult throws ApiException when sign-in failed; the catch below maps it
                    // to a LoginResult.
                    val account = GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException::class.java)
                    this.account = account
                    // A null account ends here without calling completion.
                    if (account == null) return

                    // A missing photo URL is passed on as null.
                    if (GoogleSignIn.hasPermissions(account)) parseManager.performLogin(
                            provider = LoginProvider.GOOGLE,
                            email = account.email,
                            id = account.id,
                            idToken = account.idToken,
                            photoUrl = account.photoUrl?.toString(),
                            firstName = account.givenName,
                            lastName = account.familyName,
                            displayName = account.displayName,
                            completion = fp
                    )

                    // The login request above runs only when the permissions are granted. Missing
                    // permissions are reported in its place.
                    if (GoogleSignIn.hasPermissions(account)) return

                    // Runs only when permissions are missing; the message carries the provider
                    // name, e.g. the string of LoginProvider.GOOGLE.
                    fp(LoginResult.DECLINED_PERMISSION.also { it.message = LoginProvider.GOOGLE.toString() }, false)
                }

                catch (e: ApiException) {

                    Timber.d("google signInResult:failed code=" + e.statusCode)

                    // Either cancel status maps to CANCELLED. Any other status code becomes ERROR
                    // carrying the exception message.
                    if (e.statusCode == GoogleLoginProvider.StatusCodes.CANCELLED.code
                            || e.statusCode == GoogleLoginProvider.StatusCodes.USER_CANCELLED.code) {

                        return fp(LoginResult.CANCELLED, false)
                    }

                    return fp(LoginResult.ERROR.also { it.message = e.message }, false)
                }
            }

            else -> {}
        }
    }

    /**
     * Only the email provider logs in directly. Facebook and Google start an external flow whose
     * outcome reaches fp through a registered callback or handleActivityResult.
     */
    fun login(activity: LoginActivity,
              provider: LoginProvider,
              email: String? = null,
              password: String? = null,
              completion: (LoginResult) -> Unit) {

        if (loginInProgress) {
            Timber.d("login already in progress, return.")
            return
        }
        else {

            loginInProgress = true
            Timber.d("Login started.")
        }

        // A blank password is passed on as null, e.g. "   " → null, so performLogin never sees
        // whitespace-only input.
        val pass = if (password != null && password.isNotBlank()) password else null

        loginHint = email

        val providers = loginProviders
        // Unlike the callback in handleActivityResult, this one stamps provider and userExisted
        // only on results that go straight to the caller.
        val fp: (loginResult: LoginResult, userExisted: Boolean) -> Unit = { loginResult, userExisted ->

            if (loginResult == LoginResult.ERROR_SYNC_USER)

                finishLogin(this, userExisted, provider, completion)
            else {

                loginResult.provider = provider
                loginResult.userExisted = userExisted
                completion(loginResult)
            }
        }


        when(provider) {

            // The Facebook session is logged out first so each attempt starts fresh. The callback
            // is registered on callbackManager, which handleActivityResult feeds.
            LoginProvider.FACEBOOK -> providers.facebook.run {
                loginManager.logOut()
                loginManager.logInWithReadPermissions(activity, permissions)
                loginManager.registerCallback(callbackManager, FacebookLoginCallback(this, activity, fp))
            }
            LoginProvider.GOOGLE -> providers.google.run {
                googleSignInClient.b()
                // The returned intent is parsed by handleActivityResult's GOOGLE branch.
                activity.startActivityForResult(googleSignInClient.signInIntent, 4141)
            }
            LoginProvider.EMAIL -> providers.email.run {
                // With a null email nothing is sent, and completion is never called.
                if (email != null) {
                    parseManager.performLogin(provider = LoginProvider.EMAIL, email = email, password = pass, completion = fp)
                }
            }
            else -> {}
        }
    }

    companion object {
        /**
         * posts the sign-in status first. Existing users are synced before success is reported.
         * New users get SUCCESS straight away, with its message cleared, and the auth type is then
         * recorded with userExisted false.
         */
        fun finishLogin(vc: LoginActivityVC, userExisted: Boolean, provider: LoginProvider, completion: (LoginResult) -> Unit) {
            vc.parseManager.postSignInStatus()

            if (userExisted) {
                vc.syncUserThenFinish(provider = provider, completion = completion)
            }
            else {

                completion(LoginResult.SUCCESS.also { it.userExisted = false; it.message = null })
                vc.setUserAuthType(false, provider.value)
            }
        }
    }


    fun setUserAuthType(userExisted: Boolean, provider: String) {

        // The premium state is refreshed before the auth type is saved and logged.
        iapManager.updatePremiumState(null)

        // Saves the provider's string value under the "userAuthType" key.
        userDefaults.savePrefs("userAuthType", provider)

        loginTracker?.log(
                event = LoginEvent(
                        params = LoginEventData(
                                value = LoginEventData.Provider(rawValue = provider),
                                existed = LoginEventData.Existed(rawValue = userExisted)
                        )
                )
        )
    }

    /**
     * Logs an error event that bundles a fixed code with the message and the same provider and
     * existed fields used by LoginEvent.
     */
    fun reportLoginError(errorMessage: String, provider: String, userExisted: Boolean) {

        loginTracker?.log(
                event = LoginErrorEvent(
                        params = LoginErrorData(
                                value = LoginErrorData.Code(rawValue = 1234),
                                message = LoginErrorData.Message(rawValue = errorMessage)
                        ),
                        loginEventData = LoginEventData(
                                value = LoginEventData.Provider(rawValue = provider),
                                existed = LoginEventData.Existed(rawValue = userExisted)
                        )
                )
        )
    }

    /**
     * Each onSuccessTask step runs only if the one before it succeeded. continueWith runs either
     * way, so a fault at any step lands in the isFaulted branch. Without a completion, a success
     * still records the auth type.
     */
    fun syncUserThenFinish(completion: ((LoginResult) -> Unit)?, provider: LoginProvider) {

        parseManager.syncAllUserState()
                .onSuccessTask(UserStateContinuation(parseManager))
                .onSuccessTask(UserContentContinuation(parseManager, launcher, courseManager, selrovexManager))
                .continueWith {

                    if (it.isFaulted) {

                        Timber.e("Failed to sync user data: ${it.error}")
                        it.reportError()
                        if (completion != null) {

                            val errorSyncUser = LoginResult.ERROR_SYNC_USER
                            errorSyncUser.message = "Failed to sync user data."
                            errorSyncUser.provider = provider
                            errorSyncUser.userExisted = true
                            // Storing the completion on the result lets RetrySyncNewUserAction run
                            // this method again with the same callback.
                            errorSyncUser.completion = completion

                            completion(errorSyncUser)
                        }
                    }
                    else {

                        if (completion != null) {

                            completion(LoginResult.SUCCESS.also {
                                it.userExisted = true
                            })
                        }
                        // Runs after completion, with userExisted true and the provider's string
                        // value.
                        setUserAuthType(true, provider.value)
                    }
                }
    }
}
