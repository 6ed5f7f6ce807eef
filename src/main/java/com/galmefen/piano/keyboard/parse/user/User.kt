/*
 * Wraps the current Parse user, exposing its server-side columns as typed properties and running
 * the login and sync sequence. syncAsync either logs in anonymously when no email is set, or saves
 * and then refetches the user, falling back to an anonymous login when that chain faults. The
 * anonymous login chains these steps: log in, fetch, pin under "_currentUser", then setup,
 * incrementRunCount and a save, with saveEventually as the fallback. Every property reads and
 * writes through `current`, so all of them share the one Parse user object. Most setters only put
 * values locally and rely on a later save, such as synchronizeUser, to persist them.
 */
package com.galmefen.piano.keyboard.parse.user

import com.galmefen.piano.keyboard.PAApp

import bolts.Task
import android.content.Context
import app.login.flow.ProviderAuthData
import logging.AppLogger
import com.parse.AuthenticationCallback
import com.parse.ParseAnonymousUtils
import com.parse.ParseUser
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.parse.saveInBackgroundOrEventually
import com.galmefen.piano.keyboard.login.LoginProvider
import java.net.URL
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

/**
 * Registered as the authentication callback for each LoginProvider; apart from the injected
 * settings it keeps no state, so every instance works on the same static current Parse user.
 */
class User : AuthenticationCallback {
    @Inject
    lateinit var settings: GlobalSettings

    /**
     * Settings must be present before forcePremium is read, because it calls settings.now().
     */
    init {
        // field injection through the app's dagger component
        User_MembersInjector.injectSettings(this, PAApp.component.globalSettingsProvider.get())
    }

    fun registerAuthProviders() {
        // Uses each enum constant's name as the Parse auth type string, with this same instance
        // handling all of them.
        for (provider in LoginProvider.values()) {
            ParseUser.registerAuthenticationCallback(provider.name, this)
        }
    }

    /**
     * Accepts any restored auth data, including null, without inspecting it.
     */
    override fun onRestore(authData: Map<String?, String?>?): Boolean {
        return true
    }

    /**
     * Calls getCurrentUser on every access, so each property always sees whichever user Parse
     * currently holds.
     */
    val current: ParseUser
        get() = ParseUser.getCurrentUser()

    fun getUserID(): String {
        return current.getObjectId()
    }

    /**
     * A user with no email, such as a fresh anonymous login, counts as not signed in.
     */
    val isSignedIn: Boolean
        get() = email != null

    /**
     * The signed-in path saves and then refetches; when either step faults, syncOrLoginAnonymously
     * replaces the user with a new anonymous login.
     */
    fun syncAsync(context: Context): Task<Void> {
        if (!isSignedIn) {
            return loginAnonymous(context)
        }

        // fall back to an anonymous login when the synchronization fails
        return synchronizeUser()
            .continueWithTask({ task -> syncOrLoginAnonymously(this, context, task) })
    }

    /***
     * Saves the current parse user and, once saved, fetches it again from the parse server
     * @return Task that wraps the result
     */
    private fun synchronizeUser(): Task<ParseUser> {
        AppLogger.debug("Synchronizing user")
        // onSuccessTask runs the refetch only after a successful save; a failed save skips it and
        // passes the fault on to the caller's continuation.
        return current.saveInBackground().onSuccessTask({ task -> onTaskCompleted(this, task) })
    }

    private fun loginAnonymous(context: Context?): Task<Void> {
        AppLogger.debug("perform anonymous login")
        // The inner chain fetches, pins and sets up the new user; makeVoid drops the result so the
        // caller only sees completion.
        return ParseAnonymousUtils.logInInBackground()
            .continueWithTask({ task -> fetchUserAfterLogin(this, context, task).makeVoid() })
            .makeVoid()
    }

    // ------------------------ User Analytics Props ----------------------
    private var firstName: String?
        get() {
            return current.getString(kParseFirstNameKey)
        }
        set(firstName) {
            // Same pattern as the other string setters: null is ignored, so a column can't be
            // cleared here, and an equal value is skipped so the key is not marked dirty. Nothing
            // is saved until a later save.
            if (firstName != null && firstName != current.getString(kParseFirstNameKey)) {
                current.put(kParseFirstNameKey, firstName)
            }
        }

    private var lastName: String?
        get() {
            return current.getString(kParseLastNameKey)
        }
        set(lastName) {
            if (lastName != null && lastName != current.getString(kParseLastNameKey)) {
                current.put(kParseLastNameKey, lastName)
            }
        }

    private var fullName: String?
        get() {
            return current.getString(kParseFullNameKey)
        }
        set(fullName) {
            if (fullName != null && fullName != current.getString(kParseFullNameKey)) {
                current.put(kParseFullNameKey, fullName)
            }
        }

    val displayName: String?
        get() {
            // Priority is first name, then full name, then email: with no first name and full name
            // "A B", the result is "A B"; with neither, it is the email, which may be null.
            if (firstName != null) {
                return firstName
            } else if (fullName != null) {
                return fullName
            }
            return email
        }

    private var locale: String?
        get() {
            return current.getString(kParseLocaleKey)
        }
        set(locale) {
            if (locale != null && locale != current.getString(kParseLocaleKey)) {
                current.put(kParseLocaleKey, locale)
            }
        }

    private var subtitlesLanguage: String?
        get() {
            return current.getString(kParseSubtitleLanguageKey)
        }
        set(subtitlesLanguage) {
            if (subtitlesLanguage != null && subtitlesLanguage != current.getString(kParseSubtitleLanguageKey)) {
                current.put(kParseSubtitleLanguageKey, subtitlesLanguage)
                // Unlike most setters, this queues a save right away through saveEventually.
                current.saveEventually()
            }
        }

    var premiumExpirationDate: Date?
        get() {
            return current.getDate(kParsePremiumExpirationDateKey)
        }
        set(premiumExpirationDate) {
            if (premiumExpirationDate != null && premiumExpirationDate != current.getDate(kParsePremiumExpirationDateKey)) {
                current.put(kParsePremiumExpirationDateKey, premiumExpirationDate)
                // Persists immediately through the shared helper instead of waiting for the next
                // sync.
                saveInBackgroundOrEventually(current)
            }
        }

    fun setForcePremium(forcePremium: Boolean) {
        // Writes unconditionally, even an unchanged value, and does not save.
        current.put(kParseHasPremiumPassKey, forcePremium)
    }

    val forcePremium: Boolean
        get() {
            val expirationDate = forcePremiumExpirationDate
            // An unset expiration counts as never expiring. Example: flag true and expiration
            // yesterday gives false; flag true and no expiration gives true.
            val notExpired = if (expirationDate != null) expirationDate.after(settings.now()) else true
            // getBoolean yields false for a missing key, so an unset flag means no forced premium.
            return current.getBoolean(kParseHasPremiumPassKey) && notExpired
        }

    private var countryCode: String?
        get() {
            return current.getString(kParseCountryCodeKey)
        }
        set(countryCode) {
            if (countryCode != null && countryCode != current.getString(kParseCountryCodeKey)) {
                current.put(kParseCountryCodeKey, countryCode)
            }
        }

    var avatarURL: URL?
        get() {
            // The stored string is parsed on each read, and a string that is not a valid URL makes
            // the URL constructor throw.
            return current.getString(kParseAvatarURLKey)?.let { URL(it) }
        }
        set(avatarURL) {
            // Stores any non-null URL without comparing it with the current value.
            if (avatarURL != null) {
                current.put(kParseAvatarURLKey, avatarURL.toString())
            }
        }

    private var lastSession: Date?
        private get() {
            return current.getDate(kParseLastSessionKey)
        }
        set(now) {
            // Only called from setup with a fresh Date, so each setup records the new session time
            // locally.
            if (now != null && now != current.getDate(kParseLastSessionKey)) {
                current.put(kParseLastSessionKey, now)
            }
        }

    var email: String?
        get() {
            return current.getEmail()
        }
        set(email) {
            // No equality check, so a non-null value is always written to the user's email.
            if (email != null) {
                current.email = email
            }
        }

    private var googleId: String?
        private get() {
            return current.getString(kParseGoogleIdKey)
        }
        private set(googleId) {
            // The Google and Facebook ids can only be set from the associate* helpers in this
            // class.
            if (googleId != null) {
                current.put(kParseGoogleIdKey, googleId)
            }
        }

    private var facebookId: String?
        private get() {
            return current.getString(kParseFacebookIdKey)
        }
        private set(facebookId) {
            if (facebookId != null) {
                current.put(kParseFacebookIdKey, facebookId)
            }
        }

    private var timeZone: String?
        get() {
            return current.getString(kParseTimezoneKey)
        }
        private set(timeZone) {
            if (timeZone != null && timeZone != current.getString(kParseTimezoneKey)) {
                current.put(kParseTimezoneKey, timeZone)
            }
        }

    var voucherId: String?
        get() {
            return current.getString(kParseVoucherId)
        }
        set(voucherId) {
            if (voucherId != null && voucherId != current.getString(kParseVoucherId)) {
                current.put(kParseVoucherId, voucherId)
                // Saves at once with saveInBackground; the returned task is not observed, so a
                // failed save goes unreported here.
                current.saveInBackground()
            }
        }

    var inviterId: String?
        get() {
            return current.getString(kParseInviterId)
        }
        set(inviterId) {
            if (inviterId != null && inviterId != current.getString(kParseInviterId)) {
                current.put(kParseInviterId, inviterId)
            }
        }

    var inviteClaimed: Boolean?
        get() {
            // getBoolean returns false for a missing key, so this never yields null despite the
            // nullable type.
            return current.getBoolean(kParseInviteClaimed)
        }
        set(inviteClaimed) {
            if (inviteClaimed != null && inviteClaimed != current.getBoolean(kParseInviteClaimed)) {
                current.put(kParseInviteClaimed, inviteClaimed)
            }
        }

    var userPianoExperience: Int?
        get() {
            val number = current.getNumber(kParsePianoExperienceKey)
            // Any stored number is truncated to an Int, e.g. 2.7 becomes 2; a missing key gives
            // null.
            return if (number != null) number.toInt() else null
        }
        set(userPianoExperience) {
            if (userPianoExperience != null) {
                current.put(kParsePianoExperienceKey, userPianoExperience as Int)
                // Queued with saveEventually as soon as a non-null value is set, even if it equals
                // the stored one.
                current.saveEventually()
            }
        }

    var abTestActive: Boolean?
        get() {
            return current.getBoolean(kParseABTestActiveKey)
        }
        set(bool) {
            if (bool != null && bool != current.getBoolean(kParseABTestActiveKey)) {
                current.put(kParseABTestActiveKey, bool)
            }
        }

    var abTestName: String?
        get() {
            return current.getString(kParseABTestNameKey)
        }
        set(name) {
            if (name != null && name != current.getString(kParseABTestNameKey)) {
                current.put(kParseABTestNameKey, name)
            }
        }

    var forcePremiumExpirationDate: Date?
        get() {
            return current.getDate(kParseForcePremiumExpirationDateKey)
        }
        set(bool) {
            // Same guard as the other setters: null and unchanged dates are ignored, and nothing
            // is saved here.
            if (bool != null && bool != current.getDate(kParseForcePremiumExpirationDateKey)) {
                current.put(kParseForcePremiumExpirationDateKey, bool)
            }
        }

    var forcedLevelIndex: Int
        get() {
            return current.getInt(kParseForcedLevelIndex)
        }
        set(forcedLevelIndex) {
            // Always writes and saves, even when the index is unchanged.
            current.put(kParseForcedLevelIndex, forcedLevelIndex)
            saveInBackgroundOrEventually(current)
        }

    var availableLevelIndex: Int
        get() {
            return current.getInt(kParseAvailableLevelIndex)
        }
        set(availableLevelIndex) {
            // Only raises the stored index. With 3 stored, setting 2 is ignored and setting 5
            // stores 5. A missing key reads as 0, so the first stored value must be at least 1.
            if (availableLevelIndex > current.getInt(kParseAvailableLevelIndex)) {
                current.put(kParseAvailableLevelIndex, availableLevelIndex)
                current.saveEventually()
            }
        }

        /**
         * The counter that incrementRunCount bumps; getInt reads 0 when the column is missing.
         */
        private var runCount: Int
            private get() {
                return current.getInt(kParseRunCountKey)
            }
            private set(count) {
                current.put(kParseRunCountKey, count)
            }

    /**
     * Writes device timezone id, language code, region and the current time locally. The caller
     * saves afterwards, so all four go out in one request.
     */
    private fun setup(context: Context?) {
        AppLogger.debug("Setup parse user " + current.getObjectId())
        timeZone = TimeZone.getDefault().id
        locale = Locale.getDefault().language
        countryCode = app.util.ViewUtils.regionCode(context)
        lastSession = Date()
    }

    private fun incrementRunCount() {
        // Parse's increment adds 1 when the object is saved, starting from 0 if the column is
        // missing, rather than reading and rewriting the count.
        current.increment(kParseRunCountKey)
    }

    // ---------- Register User ----------
    fun associateUser(provider: LoginProvider, accountData: ProviderAuthData): Task<*> {
        AppLogger.tag("User")
        AppLogger.debug("Will associate " + provider + " user info")
        // PIANO_ACADEMY writes no fields but still goes through the sync below.
        when (provider) {
            com.galmefen.piano.keyboard.login.LoginProvider.PIANO_ACADEMY -> {}
            com.galmefen.piano.keyboard.login.LoginProvider.EMAIL -> associateEmailUserData(accountData)
            com.galmefen.piano.keyboard.login.LoginProvider.GOOGLE -> associateGoogleUser(accountData)
            com.galmefen.piano.keyboard.login.LoginProvider.FACEBOOK -> associateFacebookUser(
                accountData
            )
        }
        // Persists the associated fields with one save and then refetches the user, so the
        // caller's task reflects the server copy.
        return synchronizeUser()
    }

    private fun associateEmailUserData(accountData: ProviderAuthData) {
        // Assigns directly rather than through the email property, so its non-null guard does not
        // apply here.
        current.email = accountData.email
    }

    private fun associateGoogleUser(accountData: ProviderAuthData) {
        // The provider id is stored only when the provider supplied one.
        accountData.providerId?.let { googleId = it }
        associateProviderUserData(accountData)
    }

    private fun associateFacebookUser(accountData: ProviderAuthData) {
        accountData.providerId?.let { facebookId = it }
        associateProviderUserData(accountData)
    }

    private fun associateProviderUserData(accountData: ProviderAuthData) {
        // Only fields the provider supplied are copied. A malformed avatar string makes URL()
        // throw, so associateUser fails before it syncs.
        accountData.email?.let { email = it }
        accountData.firstName?.let { firstName = it }
        accountData.lastName?.let { lastName = it }
        accountData.fullName?.let { fullName = it }
        accountData.avatarUrl?.let { avatarURL = URL(it) }
    }

    private fun fetchAsync(): Task<Void>? {
        // fetchIfNeeded only goes to the server when the local object has no data yet.
        return current.fetchIfNeededInBackground<ParseUser>()?.makeVoid()
    }

    /**
     * These helpers take the User explicitly so they can be chained as Bolts continuations.
     */
    companion object {
        // User demographics
        private const val kParseFirstNameKey = "firstName"
        private const val kParseLastNameKey = "lastName"
        private const val kParseFullNameKey = "fullName"
        private const val kParseGenderKey = "gender"
        private const val kParseLocaleKey = "locale"
        private const val kParseSubtitleLanguageKey = "subtitlesLanguage"
        private const val kParseAgeRangeKey = "ageRange"
        private const val kParseBirthdayKey = "birthday"

        // Activity
        private const val kParseRunCountKey = "runCount"
        private const val kParseLastSessionKey = "lastSession"

        // Account associated
        private const val kParseAvatarURLKey = "avatarURL"
        private const val kParseCountryCodeKey = "countryCode"
        private const val kParseTimezoneKey = "timezone"
        private const val kParseGoogleIdKey = "googleId"
        private const val kParseFacebookIdKey = "facebookId"
        private const val KParseFBPermissionsKey = "fbPermissions"
        private const val kParseVoucherId = "voucherId"
        private const val kParsePremiumExpirationDateKey =
            "premiumExpirationDate"
        private const val kParseHasPremiumPassKey = "forcePremium"
        private const val kParsePianoExperienceKey = "userPianoExperience"

        private const val kParseInviterId = "inviter"
        private const val kParseInviteClaimed = "inviteClaimed"
        private const val kParseABTestActiveKey = "ABTestActive"
        private const val kParseABTestNameKey = "ABTestName"

        private const val kParseForcePremiumExpirationDateKey =
            "forcePremiumExpirationDate"
        private const val kParseForcedLevelIndex = "forcedLevelIndex"
        private const val kParseAvailableLevelIndex = "availableLevelIndex"

        private fun fetchUserAfterLogin(
            user: User,
            context: Context?,
            task: Task<*>
        ): Task<*> {
            // fresh user, fetch it from the backend and pin it locally

            val taskTraveler: ParseUser = task.result as ParseUser
            // continueWithTask runs this whatever the login outcome; the login's ParseUser is
            // fetched and then handed on to be pinned.
            return taskTraveler.fetchInBackground<ParseUser>().continueWithTask(
                { fetchTask -> pinCurrentUser(taskTraveler, user, context, fetchTask).makeVoid() }
            )
        }

        private fun finishAnonymousLogin(
            taskTraveler: ParseUser,
            user: User,
            context: Context?,
            task: Task<*>
        ): Any {
            // On the task.isFaulted branch, task.error is logged and setup, the run count and the save are
            // skipped.
            if (task.isFaulted) {
                AppLogger.tag("User")
                AppLogger.error(task.error)
                return task
            }
            // Setup and the run-count increment happen before the save, so both reach the server
            // in that single save.
            user.setup(context)
            user.incrementRunCount()
            // continueWith turns the save into a task that completes normally even when the save
            // faulted, because the failure is handed to saveEventuallyOnFailure.
            return taskTraveler.saveInBackground()
                .continueWith({ saveTask -> saveEventuallyOnFailure(taskTraveler, saveTask) })
        }

        // ------------------ Sync Task Code -------------------------
        // if synchronizing the user failed, fall back to an anonymous login
        private fun syncOrLoginAnonymously(
            user: User,
            context: Context?,
            task: Task<*>
        ): Task<Void> {
            // Any fault from the save or the refetch lands here.
            if (task.isFaulted) {
                AppLogger.tag("User")
                AppLogger.debug("synchronizeUser failed, fallback to anonymous login. " + task.error)
                return user.loginAnonymous(context)
            }
            // synchronizeUser succeed, the user didn't changed
            return task.makeVoid()
        }

        // fetch the user data again after it was saved
        fun onTaskCompleted(user: User, task: Task<*>): Task<ParseUser> {
            // The task argument is ignored; this runs only after a successful save, because
            // synchronizeUser chains it with onSuccessTask.
            return user.current.fetchInBackground<ParseUser>()
        }

        // --------------------- Save Steps ------------------------

        // pins the fetched user locally as the current user, then finishes the login
        private fun pinCurrentUser(
            taskTraveler: ParseUser,
            user: User,
            context: Context?,
            task: Task<*>
        ): Task<*> {
            // The fetch task passed in is not checked, so pinning goes ahead even if the fetch
            // faulted. Only a faulted pin stops finishAnonymousLogin. The cast relies on that
            // method returning a task in both of its branches.
            return taskTraveler.pinInBackground("_currentUser").continueWithTask(
                { pinTask -> (finishAnonymousLogin(taskTraveler, user, context, pinTask) as Task<*>).makeVoid() }
            )
        }

        private fun saveEventuallyOnFailure(parseUser: ParseUser, task: Task<*>) {
            // A successful save needs nothing more. On failure the save is queued with
            // saveEventually, and the queued save's outcome is only logged.
            if (task.isFaulted) {
                AppLogger.tag("User")
                AppLogger.debug(
                    "Failed saveInBackground() for user " + parseUser.getObjectId() +
                            ", fallback to saveEventually. Error Cause: " + task.error.cause
                )
                parseUser.saveEventually()
                    .continueWith({ saveTask -> logSaveEventuallyFailure(parseUser, saveTask) })
            }
        }

        private fun logSaveEventuallyFailure(parseUser: ParseUser, task: Task<*>) {
            // Only logs; nothing retries after this.
            if (task.isFaulted) {
                AppLogger.tag("User")
                AppLogger.debug(
                    "Failed to saveEventually taskStatus " + parseUser.getObjectId() + ": " +
                            task.error.cause
                )
            }
        }
    }
}

private const val TAG = "User"
