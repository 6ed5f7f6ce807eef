package com.galmefen.piano.keyboard.parse

import analytics.BiEventCollector
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.course.ContinuationTask
import app.course.Course
import app.course.CourseManager
import app.course.ParseResultContinuation
import app.course.SyncCourseWithParseTask
import app.launcher.CourseTask
import app.launcher.Launcher
import app.login.flow.AsyncContinuation
import app.login.flow.ParseLoginCallback
import app.selrovex.SelrovexManager
import app.tasks.ContinuationHandler
import bolts.Continuation
import bolts.Task
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.login.LoginProvider
import com.galmefen.piano.keyboard.login.LoginResult
import com.galmefen.piano.keyboard.parse.user.Installation
import com.galmefen.piano.keyboard.parse.user.User
import com.galmefen.piano.keyboard.parse.user.userState.EventScoreState
import com.galmefen.piano.keyboard.parse.user.userState.NotesPlayingEventResultsState
import com.galmefen.piano.keyboard.parse.user.userState.TaskScoreState
import com.galmefen.piano.keyboard.parse.user.userState.UserLevelState
import com.galmefen.piano.keyboard.parse.user.userState.UserState
import com.galmefen.piano.keyboard.parse.user.userState.UserTaskState
import com.galmefen.piano.keyboard.usage.Usage
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import logging.AppLogger
import prefs.UserDefaultsHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import com.galmefen.piano.keyboard.course.model.Task as CourseTask_

/**
 * The user's state on the Parse server: the Parse user and installation, sign-in and logout, the
 * lesson and task status rows, the task scores, the premium, referral and daily-usage fields and
 * the campaign data. Status and score rows of the current user are queried into memory by
 * [syncAllUserState] and read from there; every change is saved in the background, with
 * saveEventually as the fallback.
 */
class ParseManager(
    val userDefaultsHolder: UserDefaultsHolder,
    val userDefaults: UserDefaults,
    val settings: GlobalSettings,
    val configFile: ConfigFile
) {
    private val user = User()
    private val installation = Installation()

    // Rows of the current user, filled by syncAllUserState.
    private val taskStates = CopyOnWriteArrayList<UserTaskState>()
    private val levelStates = CopyOnWriteArrayList<UserLevelState>()
    private val scoreStates = CopyOnWriteArrayList<TaskScoreState>()
    private val userStates = CopyOnWriteArrayList<UserState>()
    private val userState: UserState?
        get() = userStates.firstOrNull()

    private var biManager: BiEventCollector? = null

    // Credentials of an email login, used to sign the current user up when no such account exists.
    private var pendingEmail: String? = null
    private var pendingPassword: String? = null

    private val isSignedIn = MutableLiveData<Boolean>()

    /**
     * Actions postponed until the user is ready; they run once, after the next user sync.
     */
    val doAfterUserReady: MutableList<() -> Any?> = ArrayList()

    init {
        ParseObject.registerSubclass(UserState::class.java)
        ParseObject.registerSubclass(UserTaskState::class.java)
        ParseObject.registerSubclass(UserLevelState::class.java)
        ParseObject.registerSubclass(TaskScoreState::class.java)
        ParseObject.registerSubclass(EventScoreState::class.java)
        ParseObject.registerSubclass(NotesPlayingEventResultsState::class.java)
        user.registerAuthProviders()
    }

    // ------------------------ User ------------------------

    val userId: String?
        get() = ParseUser.getCurrentUser()?.objectId

    val email: String?
        get() = user.email

    val userDisplayName: String?
        get() = user.displayName

    val installationId: String
        get() = installation.installationId

    val configFileReady: Boolean
        get() = configFile.configFileReady

    /**
     * An anonymous user, or none, is not signed in.
     */
    fun isSignedIn(): Boolean = ParseUser.getCurrentUser() != null && user.isSignedIn

    fun isSignedInLiveData(): LiveData<Boolean> = isSignedIn

    fun postSignInStatus() {
        isSignedIn.postValue(isSignedIn())
    }

    fun setBiManager(biManager: BiEventCollector) {
        this.biManager = biManager
    }

    /**
     * The launch's user step: the installation is synced, then the user (an anonymous login when
     * nobody is signed in), the installation is pointed at the user, and the user's rows are
     * queried. The installation's failure does not stop the user's sync.
     */
    @Suppress("UNCHECKED_CAST")
    fun initUserTask(context: Context): Task<Void> {
        AppLogger.tag(TAG)
        AppLogger.info("init parse user")
        return (installation.syncAsync(context) as Task<Any?>)
            .continueWithTask(ContinuationTask(2, this, context) as Continuation<Any?, Task<Any?>>)
            .onSuccessTask(ParseTaskDispatcher(this, 1) as Continuation<Any?, Task<Any?>>)
            .continueWithTask(ParseTaskDispatcher(this, 0) as Continuation<Any?, Task<Any?>>)
            .continueWith(ParseTaskDispatcher(this, 8) as Continuation<Any?, Any?>)
            .continueWith(ParseTaskDispatcher(this, 5) as Continuation<Any?, Any?>)
            .makeVoid()
    }

    /**
     * Pushes the user's staged fields, then queries every row of the current user into memory.
     */
    @Suppress("UNCHECKED_CAST")
    fun syncAllUserState(): Task<Void> {
        val current = ParseUser.getCurrentUser()
        AppLogger.tag(TAG)
        AppLogger.info("sync all user state of ${current?.objectId}")
        val saved = (current.saveInBackground() as Task<Any?>)
            .continueWith(ParseTaskDispatcher(this, 6) as Continuation<Any?, Any?>)
        return saved.onSuccessTask {
            Task.whenAll(listOf(
                fetchRows(UserTaskState::class.java, current, taskStates),
                fetchRows(UserLevelState::class.java, current, levelStates),
                fetchRows(TaskScoreState::class.java, current, scoreStates),
                fetchRows(UserState::class.java, current, userStates)
            ))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : ParseObject> fetchRows(type: Class<T>, user: ParseUser, rows: MutableList<T>): Task<Any?> =
        (ParseQuery.getQuery(type).whereEqualTo("user", user).setLimit(1000).findInBackground() as Task<Any?>)
            .continueWith(ParseListDispatcher(rows, 1) as Continuation<Any?, Any?>)

    /**
     * After signing in to an account that already exists: its rows are queried, the course is
     * fetched again and synced with them, and the songbook is filtered by the level they give.
     */
    @Suppress("UNCHECKED_CAST")
    fun syncNewAccountDataAsync(courseManager: CourseManager, selrovexManager: SelrovexManager,
                                launcher: Launcher): Task<Any?> {
        val courseTask = Ref.ObjectRef<Task<*>>()
        return (syncAllUserState() as Task<Any?>)
            .continueWithTask(ParseTaskContinuation(this, courseTask, courseManager, selrovexManager, launcher)
                    as Continuation<Any?, Task<Any?>>)
    }

    // ------------------------ Login and logout ------------------------

    /**
     * Email login; an email without an account signs the current (anonymous) user up under it, so
     * its progress stays.
     */
    @Suppress("UNCHECKED_CAST")
    fun performLogin(provider: LoginProvider, email: String, password: String?,
                     completion: (LoginResult, Boolean) -> Unit) {
        pendingEmail = email
        pendingPassword = password
        // A blank password comes as null: the login then fails as a wrong one does.
        (ParseUser.logInInBackground(email, password ?: "") as Task<Any?>)
            .continueWithTask(ParseTaskDispatcher(this, 2) as Continuation<Any?, Task<Any?>>)
            .continueWith(ParseLoginCallback(provider, completion, user, email, password, null, null, null,
                    null, Locale.getDefault().toString()) as Continuation<Any?, Any?>)
    }

    /**
     * Facebook login with its access token.
     */
    fun performLogin(loginType: LoginProvider, email: String?, accessToken: String?, expirationDate: Date?,
                     userId: String?, userName: String?, avatarURL: String?, firstName: String?,
                     lastName: String?, callback: (LoginResult, Boolean) -> Unit) {
        val authData = HashMap<String, String>()
        userId?.let { authData["id"] = it }
        accessToken?.let { authData["access_token"] = it }
        expirationDate?.let { authData["expiration_date"] = formatAuthDate(it) }
        logInWith(loginType, authData, callback, email, firstName, lastName, userName)
    }

    /**
     * Google login with its id token.
     */
    fun performLogin(provider: LoginProvider, email: String?, id: String?, idToken: String?, photoUrl: String?,
                     firstName: String?, lastName: String?, displayName: String?,
                     completion: (LoginResult, Boolean) -> Unit) {
        val authData = HashMap<String, String>()
        id?.let { authData["id"] = it }
        idToken?.let { authData["id_token"] = it }
        logInWith(provider, authData, completion, email, firstName, lastName, displayName)
    }

    @Suppress("UNCHECKED_CAST")
    private fun logInWith(provider: LoginProvider, authData: Map<String, String>,
                          completion: (LoginResult, Boolean) -> Unit, email: String?, firstName: String?,
                          lastName: String?, nickname: String?) {
        pendingEmail = null
        pendingPassword = null
        (ParseUser.logInWithInBackground(provider.name, authData) as Task<Any?>)
            .continueWithTask(ParseTaskDispatcher(this, 2) as Continuation<Any?, Task<Any?>>)
            .continueWith(ParseLoginCallback(provider, completion, user, email, null, firstName, lastName,
                    nickname, null, Locale.getDefault().toString()) as Continuation<Any?, Any?>)
    }

    /**
     * Forgets the user's rows, logs out of Parse, then sets the app up for a fresh anonymous user.
     */
    @Suppress("UNCHECKED_CAST")
    fun logout(courseManager: CourseManager, launcher: Launcher, context: Context): Task<Any?> {
        AppLogger.tag(TAG)
        AppLogger.info("logout ${userId}")
        val source = Task.forResult<Any?>(null)
        return source.continueWithTask(ParseTaskContinuation(this, courseManager, launcher, context, source,
                ParseTaskContinuation.CLEAR_LOCAL_STATE_AND_LOGOUT) as Continuation<Any?, Task<Any?>>)
    }

    /**
     * The app after a logout: a new anonymous user, its installation and rows, the course again.
     */
    @Suppress("UNCHECKED_CAST")
    fun setupAppAfterParseLogout(courseManager: CourseManager, launcher: Launcher, context: Context): Task<Any?> {
        AppLogger.tag(TAG)
        AppLogger.info("setup app after parse logout")
        clearLocalState()
        val loginTask = user.syncAsync(context) as Task<Any>
        return loginTask.continueWithTask(ParseTaskContinuation(loginTask, courseManager, this, context, launcher)
                as Continuation<Any, Task<Any?>>)
    }

    private fun clearLocalState() {
        taskStates.clear()
        levelStates.clear()
        scoreStates.clear()
        userStates.clear()
    }

    // ------------------------ Progress ------------------------

    fun lessonStatus(uid: String): BaseCourseEntity.Status? =
        levelStates.find { it.uid == uid }?.status

    fun taskStatus(uid: String): BaseCourseEntity.Status? =
        taskStates.find { it.uid == uid }?.status

    /**
     * The best score stored for the task, 0 when it has none.
     */
    fun taskHighestScore(uid: String): Float =
        scoreStates.find { it.uid == uid }?.score?.toFloat() ?: 0f

    @Suppress("UNCHECKED_CAST")
    fun setSingleTaskStatus(uid: String, status: BaseCourseEntity.Status) {
        val state = taskState(uid, status)
        (state.saveInBackground() as Task<Any?>).continueWith(ContinuationTask(3, uid, state))
    }

    fun setTasksStatus(uids: List<String>, status: BaseCourseEntity.Status) {
        saveRows(uids.map { taskState(it, status) })
    }

    fun setSingleLessonStatus(uid: String, status: BaseCourseEntity.Status) {
        saveInBackgroundOrEventually(levelState(uid, status))
    }

    fun setLessonsStatus(uids: List<String>, status: BaseCourseEntity.Status) {
        saveRows(uids.map { levelState(it, status) })
    }

    /**
     * Keeps the highest score of the task: a lower or equal one is not saved.
     */
    fun setTaskScore(uid: String, type: CourseTask_.Type, score: Float) {
        val state = synchronized(this) {
            val stored = scoreStates.find { it.uid == uid }
            when {
                stored == null -> TaskScoreState(ParseUser.getCurrentUser(), uid, type.toString(), score.toDouble())
                    .also { scoreStates.add(it) }
                score > stored.score -> stored.also { it.score = score.toDouble() }
                else -> null
            }
        }
        state?.let { saveInBackgroundOrEventually(it) }
    }

    private fun taskState(uid: String, status: BaseCourseEntity.Status): UserTaskState = synchronized(this) {
        taskStates.find { it.uid == uid }?.also { it.status = status }
            ?: UserTaskState(ParseUser.getCurrentUser(), uid, status).also { taskStates.add(it) }
    }

    private fun levelState(uid: String, status: BaseCourseEntity.Status): UserLevelState = synchronized(this) {
        levelStates.find { it.uid == uid }?.also { it.status = status }
            ?: UserLevelState(ParseUser.getCurrentUser(), uid, status).also { levelStates.add(it) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun saveRows(rows: List<ParseObject>) {
        if (rows.isEmpty()) return
        (ParseObject.saveAllInBackground(rows) as Task<Any?>)
            .continueWith(ParseListDispatcher(rows, 0) as Continuation<Any?, Any?>)
    }

    val forcedLevelIndex: Int
        get() = user.forcedLevelIndex

    /**
     * Unlocks the course up to the lesson at [lessonIndex] on the next course sync.
     */
    fun fastForwardToLesson(lessonIndex: Int) {
        user.forcedLevelIndex = lessonIndex
    }

    var lastUnlockLessonIndex: Int
        get() = user.availableLevelIndex
        set(value) {
            user.availableLevelIndex = value
        }

    var lastUnlockLessonUid: String?
        get() = userState?.lastUnlockedLevelId
        set(value) {
            userState?.let {
                it.lastUnlockedLevelId = value
                saveInBackgroundOrEventually(it)
            }
        }

    var lastUnlockTaskUid: String?
        get() = userState?.lastUnlockedTaskId
        set(value) {
            userState?.let {
                it.lastUnlockedTaskId = value
                saveInBackgroundOrEventually(it)
            }
        }

    // ------------------------ Premium and referrals ------------------------

    var premiumExpirationDate: Date?
        get() = user.premiumExpirationDate
        set(value) {
            user.premiumExpirationDate = value
        }

    val forcePremium: Boolean
        get() = user.forcePremium

    val forcePremiumExpirationDate: Date?
        get() = user.forcePremiumExpirationDate

    var voucherId: String?
        get() = user.voucherId
        set(value) {
            user.voucherId = value
        }

    val inviterId: String?
        get() = user.inviterId

    val inviteClaimed: Boolean
        get() = user.inviteClaimed == true

    /**
     * The invitee's reward: forced premium until [expirationDate], the inviter noted and the
     * invitation marked claimed.
     */
    @Suppress("UNCHECKED_CAST")
    fun claimFriendInvitation(inviterId: String, expirationDate: Date) {
        user.inviterId = inviterId
        user.inviteClaimed = true
        user.forcePremiumExpirationDate = expirationDate
        user.setForcePremium(true)
        (user.current.saveInBackground() as Task<Any?>)
            .continueWith(ParseTaskDispatcher(this, 7) as Continuation<Any?, Any?>)
    }

    /**
     * Since when the user's subscription is on hold (ms), 0 when it is not, from the server's
     * subscription status of the user.
     */
    @Suppress("UNCHECKED_CAST")
    val userRemoteHoldStatus: Task<Long>
        get() = (ParseCloud.callFunctionInBackground<HashMap<String, Any>>(kSubscriptionStatusFunction,
                HashMap<String, Any>()) as Task<Any?>)
            .continueWithTask(ParseTaskDispatcher(this, 9) as Continuation<Any?, Task<Long>>)

    // ------------------------ Daily usage and campaign ------------------------

    val dailyUsageDate: String?
        get() = userState?.dailyUsageDate

    val dailyUsageTime: Int?
        get() = userState?.dailyUsageTime

    fun updateDailyUsage(usage: Usage) {
        userState?.updateDailyUsage(usage)
    }

    fun resetDailyUsage() {
        userState?.resetDailyUsage()
    }

    var userPianoExperience: Int?
        get() = user.userPianoExperience
        set(value) {
            user.userPianoExperience = value
        }

    /**
     * Copies BI's campaign data to the user's state unless it already holds a campaign.
     */
    fun storeGeneralCampaignDataToUserIfNeeded() {
        val state = userState ?: return
        val biManager = biManager ?: return
        if (state.campaignIdKey.isNullOrEmpty()) {
            state.storeGeneralCampaignDataToUser(biManager)
        }
    }

    companion object {
        private const val kSubscriptionStatusFunction = "getSubscriptionStatus"

        private fun formatAuthDate(date: Date): String =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(date)

        // ---------- ParseTaskDispatcher steps ----------

        /**
         * The installation points at the user: the user's rows are queried next.
         */
        @JvmStatic
        fun afterInstallationSaved(manager: ParseManager, task: Task<*>): Task<Void> {
            if (task.isFaulted) {
                AppLogger.tag(TAG)
                AppLogger.warn("installation not saved: ${task.error}")
            }
            return manager.syncAllUserState()
        }

        /**
         * The user is synced: the installation is pointed at it.
         */
        @JvmStatic
        fun afterUserFetched(manager: ParseManager, task: Task<*>): Task<Void> {
            AppLogger.tag(TAG)
            AppLogger.info("parse user ready: ${manager.userId}")
            return manager.installation.associateUserAsync(manager.user)
        }

        /**
         * A login that found no account with an email signs the current user up with it; a login
         * into another user than the one whose rows are held drops them.
         */
        @JvmStatic
        fun afterLogin(manager: ParseManager, task: Task<*>): Task<*> {
            val email = manager.pendingEmail
            val password = manager.pendingPassword
            if (task.isFaulted && (task.error as? ParseException)?.code == ParseException.OBJECT_NOT_FOUND &&
                email != null && password != null) {
                AppLogger.tag(TAG)
                AppLogger.info("no account for $email, signing up")
                val current = ParseUser.getCurrentUser()
                current.username = email
                current.setPassword(password)
                current.email = email
                return current.signUpInBackground()
                    .continueWithTask { signUpTask ->
                        if (signUpTask.isFaulted || signUpTask.isCancelled) {
                            current.revert("username")
                            current.revert("password")
                            current.revert("email")
                        }
                        afterSignUp(manager, signUpTask)
                    }
            }
            if (!task.isFaulted && manager.userState?.user?.objectId != (task.result as? ParseUser)?.objectId) {
                manager.clearLocalState()
            }
            return task
        }

        /**
         * The signed-up user is the login's user.
         */
        @JvmStatic
        fun afterSignUp(manager: ParseManager, task: Task<*>): Task<ParseUser> {
            manager.pendingPassword = null
            if (task.isFaulted) {
                return Task.forError(task.error)
            }
            return Task.forResult(ParseUser.getCurrentUser())
        }

        /**
         * The Parse session is gone: the local rows and the query cache go too.
         */
        @JvmStatic
        fun afterLogout(manager: ParseManager, task: Task<*>): Task<*> {
            manager.clearLocalState()
            manager.postSignInStatus()
            return task
        }

        /**
         * The user and its rows are ready (the launch's last step): the actions postponed until
         * then run, once.
         */
        @JvmStatic
        fun afterConfigFetched(manager: ParseManager, task: Task<*>): Any? {
            val actions = synchronized(manager.doAfterUserReady) {
                ArrayList(manager.doAfterUserReady).also { manager.doAfterUserReady.clear() }
            }
            actions.forEach { it.invoke() }
            return null
        }

        @JvmStatic
        fun afterUserSaved(manager: ParseManager, task: Task<*>): Any? {
            if (task.isFaulted) {
                AppLogger.tag(TAG)
                AppLogger.debug("Failed to save user ${manager.userId}, fallback to saveEventually: ${task.error}")
                ParseUser.getCurrentUser()?.saveEventually()
            }
            return null
        }

        @JvmStatic
        fun afterPurchaseSaved(manager: ParseManager, task: Task<*>): Any? {
            if (task.isFaulted) {
                AppLogger.tag(TAG)
                AppLogger.debug("Failed to save premium of ${manager.userId}, fallback to saveEventually: ${task.error}")
                ParseUser.getCurrentUser()?.saveEventually()
            }
            return null
        }

        /**
         * The user's rows are queried: a user without a state row gets one, and the campaign data
         * goes between BI and the state row.
         */
        @JvmStatic
        fun afterDataQueried(manager: ParseManager, task: Task<*>): Any? {
            if (task.isFaulted) {
                AppLogger.tag(TAG)
                AppLogger.warn("user state not synced: ${task.error}")
            }
            val current = ParseUser.getCurrentUser()
            if (current != null && manager.userState == null) {
                val state = UserState(current)
                manager.userStates.add(state)
                saveInBackgroundOrEventually(state)
            }
            manager.biManager?.let { biManager ->
                manager.userState?.let { state ->
                    if (state.campaignIdKey.isNullOrEmpty()) state.storeGeneralCampaignDataToUser(biManager)
                    else state.storeGeneralCampaignDataToBI(biManager)
                }
            }
            manager.postSignInStatus()
            return null
        }

        @JvmStatic
        fun afterSubscriptionsFetched(manager: ParseManager, task: Task<*>): Task<Long> {
            if (task.isFaulted) {
                AppLogger.tag(TAG)
                AppLogger.warn("subscription status of ${manager.userId} not fetched: ${task.error}")
            }
            @Suppress("UNCHECKED_CAST")
            return (task as Task<Any?>).onSuccess(ParseResultContinuation(6) as Continuation<Any?, Long>)
        }

        @JvmStatic
        fun extractOnHoldSince(task: Task<*>): Long {
            @Suppress("UNCHECKED_CAST")
            return SubscriptionStatus(task.result as HashMap<String, Any>).isOnHoldSince()
        }

        // ---------- ParseListDispatcher steps ----------

        @JvmStatic
        fun afterListSaved(list: List<*>, task: Task<*>): Any? {
            if (task.isFaulted) {
                AppLogger.tag(TAG)
                AppLogger.debug("Failed to save ${list.size} rows, fallback to saveEventually: ${task.error}")
                for (row in list) {
                    (row as ParseObject).saveEventually()
                }
            }
            return null
        }

        /**
         * The query's rows replace the list's; a failed query leaves it as it was.
         */
        @JvmStatic
        fun afterListFetched(list: List<*>, task: Task<*>): Any? {
            if (task.isFaulted) {
                throw task.error
            }
            @Suppress("UNCHECKED_CAST")
            val rows = list as MutableList<Any?>
            rows.clear()
            rows.addAll(task.result as List<*>)
            return null
        }

        // ---------- ParseTaskContinuation steps ----------

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun clearLocalStateAndLogout(source: Task<Any>, courseManager: CourseManager, manager: ParseManager,
                                     context: Context, launcher: Launcher, task: Task<Any>): Task<Any?> {
            manager.clearLocalState()
            val logoutTask = (ParseUser.logOutInBackground() as Task<Any?>)
                .continueWith(ContinuationHandler(source, 6))
            return logoutTask.continueWithTask(ParseTaskContinuation(manager, courseManager, launcher, context,
                    logoutTask, ParseTaskContinuation.LOGOUT_SUCCEEDED) as Continuation<Any?, Task<Any?>>)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onLogoutSucceeded(source: Task<Any>, courseManager: CourseManager, manager: ParseManager,
                              context: Context, launcher: Launcher, task: Task<Any>): Task<Any?> {
            if (task.isFaulted) {
                AppLogger.tag(TAG)
                AppLogger.warn("parse logout failed: ${task.error}")
                return task as Task<Any?>
            }
            afterLogout(manager, task)
            return manager.setupAppAfterParseLogout(courseManager, launcher, context)
        }

        /**
         * The new anonymous user is in: its installation and rows, then the app's follow-up
         * loads (course and its sync among them).
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun finishSetupAfterLogout(source: Task<Any>, courseManager: CourseManager, manager: ParseManager,
                                   context: Context, launcher: Launcher, task: Task<Any>): Task<Any?> {
            if (task.isFaulted) {
                return task as Task<Any?>
            }
            return (manager.installation.associateUserAsync(manager.user) as Task<Any?>)
                .continueWithTask(ParseTaskDispatcher(manager, 0) as Continuation<Any?, Task<Any?>>)
                .continueWith(ParseTaskDispatcher(manager, 8) as Continuation<Any?, Any?>)
                .onSuccessTask { launcher.startFollowUpTasks() as Task<Any?> }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun finishNewAccountSync(manager: ParseManager, courseTask: Ref.ObjectRef<*>, courseManager: CourseManager,
                                 selrovexManager: SelrovexManager, launcher: Launcher, task: Task<Any>): Task<Any?> {
            if (task.isFaulted) {
                return task as Task<Any?>
            }
            val course = courseManager.fetchCourse()
            (courseTask as Ref.ObjectRef<Task<*>>).element = course
            return course
                .onSuccessTask(AsyncContinuation(courseTask, courseManager, launcher, 2) as Continuation<Any?, Task<Any?>>)
                .onSuccess(ContinuationTask(4, selrovexManager, launcher))
        }

        // ---------- AsyncContinuation, ContinuationTask and ContinuationHandler steps ----------

        /**
         * Syncs the course of [previousTask] with the user's rows once [task] is done.
         */
        @JvmStatic
        fun onCourseTaskCompleted(manager: ParseManager, courseManager: CourseManager, previousTask: Task<*>,
                                  task: Task<*>): Task<Any?> {
            if (task.isFaulted) {
                @Suppress("UNCHECKED_CAST")
                return task as Task<Any?>
            }
            return Task.call(SyncCourseWithParseTask(courseManager, previousTask.result as Course, true),
                    Task.BACKGROUND_EXECUTOR)
        }

        /**
         * The fetched course of [courseTask] is synced with the user's rows.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onLauncherTaskCompleted(courseTask: Ref.ObjectRef<*>, courseManager: CourseManager, launcher: Launcher,
                                    task: Task<Any?>): Task<Void>? =
            CourseTask(launcher, courseTask.element as Task<Course>, 0).then(task)

        /**
         * The installation is synced (or failed to): the user is synced next.
         */
        @JvmStatic
        fun continueWithContext(manager: ParseManager, context: Context, task: Task<*>): Task<Void> {
            if (task.isFaulted) {
                AppLogger.tag(TAG)
                AppLogger.warn("installation sync failed: ${task.error}")
            }
            return manager.user.syncAsync(context)
        }

        @JvmStatic
        fun continueWithUserTaskState(uid: String, state: UserTaskState, task: Task<*>): Any? {
            if (task.isFaulted) {
                AppLogger.tag(TAG)
                AppLogger.debug("Failed saveInBackground() for task status $uid, fallback to saveEventually: ${task.error}")
                @Suppress("UNCHECKED_CAST")
                (state.saveEventually() as Task<Any?>).continueWith(ContinuationHandler(uid, 7))
            }
            return null
        }

        /**
         * The new account's course is synced: the songbook follows its level and the daily usage
         * its date.
         */
        @JvmStatic
        fun continueWithLauncher(selrovexManager: SelrovexManager, launcher: Launcher, task: Task<*>): Any? {
            SelrovexManager.applyCurrentLevel(selrovexManager)
            launcher.usageManager.resetDailyUsageIfNeeded()
            return null
        }

        @JvmStatic
        fun clearLocalDb(logoutSource: Task<*>?, task: Task<*>): Any? {
            ParseObject.unpinAll()
            if (task.isFaulted) {
                throw task.error
            }
            return logoutSource?.result
        }

        @JvmStatic
        fun logSaveEventuallyFailure(uid: String?, task: Task<*>): Any? {
            if (task.isFaulted) {
                AppLogger.tag(TAG)
                AppLogger.debug("Failed to saveEventually $uid: ${task.error}")
            }
            return null
        }
    }
}

/**
 * Log tag for this file; each file keeps its own private TAG.
 */
private const val TAG = "ParseManager"
