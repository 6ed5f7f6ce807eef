/*
 * Gathers analytics state from settings, user defaults, Parse, course, purchase, MIDI and audio
 * services into one nested AnalyticsEvent with app, campaign, device, geo and user sections plus
 * A/B test flags. Construction registers the collector with BiReportManager through weak
 * references and hands the manager's task to a private single-thread executor. Most values are
 * read anew on each buildBiPayload call. The Play services flag and the installer name are cached
 * in ViewUtils after their first lookup, and the install date is read once at construction.
 * Building a payload can also rotate the session token through getSessionId. campaignParams is one
 * long-lived object: onVoucherApplied edits it and saveCampaignParams copies it into the campaign
 * storage settings.
 */
package analytics

import com.galmefen.piano.keyboard.vouchers.VoucherifyManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import app.core.DisplayUtils
import app.course.CourseManager
import app.iap.IapManager
import app.midi.MidiInputSource
import campaign.BICampaignDataSource
import app.util.ViewUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.parse.ParseManager
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.AppLogger
import java.lang.ref.WeakReference
import com.callavex.bi.BiReportManager

/**
 * Builds the BI event parameters: the app, campaign, device, geo and user sections
 * together with the A/B test state.
 */
class BiEventCollector(
    val settings: GlobalSettings,
    val context: PAApp,
    val userDefaults: UserDefaults,
    private val parseManager: ParseManager,
    private val courseManager: CourseManager,
    private val iapManager: IapManager,
    private val midiKeyboard: MidiInputSource,
) {
    /**
     * A single worker thread runs its tasks one at a time in submission order, off the
     * constructing thread, so construction does not wait for the report manager's task.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Kotlin runs property initializers and init blocks in declaration order. So campaignStorage,
     * campaignParams and installDate, declared further down, are still unset while this block
     * runs; keep that in mind before moving declarations or calling back into the collector from
     * here.
     */
    init {
        // The report manager sends what this collector queues, and the first server clock sync
        // starts now: events are queued only once the clock is known.
        BiReportManager.instance.context = WeakReference(this)
        // Both references are weak, so the report manager does not keep the collector alive.
        BiReportManager.instance.listenerRef = WeakReference(this)
        // The task is submitted only after both references are set, so it can already reach this
        // collector.
        executor.execute(BiReportManager.instance.cryptoManagerTask)
    }

    /**
     * Builds the complete BI payload.
     */
    fun buildBiPayload(): AnalyticsEvent {
        // ── app$params fields ──
        val appConfigId = userDefaults.configId
        val appCourseConfigId = userDefaults.courseConfigId
        val appCrashCount = userDefaults.crashCount
        val appEnvironment = "Production"
        // Reading the session id can replace and persist a new token as a side effect; see
        // getSessionId.
        val appSessionId = getSessionId()
        val appVersion = "1.5.0"
        val appParams = AnalyticsEvent(1).apply {
            putString("configId", appConfigId)
            putString("courseConfigId", appCourseConfigId)
            putInt("crashCount", appCrashCount)
            putString("environment", appEnvironment)
            putString("sessionId", appSessionId)
            putString("version", appVersion)
        }

        // ── device$params fields ──
        val isGalmefenInstalled = try {
            // getPackageInfo serves only as an existence test: it throws NameNotFoundException for
            // a package that is not installed, and the catch maps that to false.
            context.packageManager.getPackageInfo("com.callavex.galmefen", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) { false }
        val isPianoInstalled = try {
            context.packageManager.getPackageInfo("com.callavex.piano", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) { false }
        val audio = AudioAPI.getInstance()
        val audioInputName = audio.audioInput
        val audioOutputName = audio.audioOutput
        val deviceCategory = if (DisplayUtils.isTablet(context)) "tablet" else "mobile"
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no active network, so connection is then sent as
        // null; otherwise typeName gives names such as WIFI or MOBILE.
        val deviceConnection = connectivityManager.activeNetworkInfo?.typeName
        // Availability of Google Play services is checked once and cached
        val hasGooglePlayServices = ViewUtils.playServicesAvailable
            ?: let {
                // This runs only while the cache is null. The result is written back below, so the
                // lookup and its logging happen only on the first call that gets this far.
                val gmsAvailability = GoogleApiAvailability.getInstance()
                val gmsStatus = gmsAvailability.isGooglePlayServicesAvailable(context)
                // Any status other than SUCCESS counts as unavailable; the log also records
                // whether the user could resolve the error.
                if (gmsStatus != ConnectionResult.SUCCESS) {
                    val isUserResolvable = gmsAvailability.isUserResolvableError(gmsStatus)
                    AppLogger.logger.info("Google Play services are not available. isUserResolvable=$isUserResolvable")
                }
                (gmsStatus == ConnectionResult.SUCCESS).also {
                    AppLogger.logger.info("hasGooglePlayServices: $it")
                    ViewUtils.playServicesAvailable = it
                }
            }
        // Both packages installed gives "galmefen_piano"; neither gives an empty string rather than
        // null.
        val deviceHasGalmefen = when {
            // The combined case must come first; otherwise a single-package branch would match
            // when both are installed.
            isGalmefenInstalled && isPianoInstalled -> "galmefen_piano"
            isGalmefenInstalled -> "galmefen"
            isPianoInstalled -> "piano"
            else -> ""
        }
        val deviceHeadphonesConnected = audio.areHeadphonesConnected()
        val deviceIdfa = ViewUtils.advertisingId

        val installationId = parseManager.installationId
        val deviceInstallationId = installationId

        // Installer package name, looked up once and cached
        val deviceInstallerPackageName: String = ViewUtils.installerPackageName ?: run {
            try {
                // From API 30 (R) the install source info gives the initiating installer, and
                // older versions use the deprecated getInstallerPackageName. A null result from
                // either becomes an empty string.
                val installer = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    context.packageManager.getInstallSourceInfo(context.packageName).initiatingPackageName
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getInstallerPackageName(context.packageName)
                } ?: ""
                ViewUtils.installerPackageName = installer
                AppLogger.logger.info("installerAppId: $installer")
                installer
            } catch (e: Exception) {
                // A failure is cached as an empty string too, so later calls skip the lookup while
                // that cached value stays set.
                AppLogger.logger.error("cannot retrieve installer package name: ${e.message}")
                ViewUtils.installerPackageName = ""
                ""
            }
        }

        val deviceLaunchCount = userDefaults.launchCount
        val deviceMicPermissionEnabled = DisplayUtils.hasMicPermission(context)
        val deviceMidiName: String? = midiKeyboard.selectedName
        val deviceModel: String = android.os.Build.MODEL
        val deviceOs = "android"
        val deviceOsVersion: String = android.os.Build.VERSION.SDK_INT.toString()
        val devicePrevLaunchDate = userDefaults.prevLaunchDate
        // Push state is not read: the payload always carries false here.
        val devicePushEnabled = false
        val deviceParams = AnalyticsEvent(1).apply {
            putString("audioInputName", audioInputName)
            putString("audioOutputName", audioOutputName)
            putString("category", deviceCategory)
            putString("connection", deviceConnection)
            putBoolean("hasGooglePlayServices", hasGooglePlayServices)
            putString("hasGalmefen", deviceHasGalmefen)
            putBoolean("headphonesConnected", deviceHeadphonesConnected)
            putString("idfa", deviceIdfa)
            putString("installationId", deviceInstallationId)
            // installDate is the property read once at construction; it is null when the app's own
            // package info was not found.
            putDate("installDate", installDate)
            putString("installerPackageName", deviceInstallerPackageName)
            putInt("launchCount", deviceLaunchCount)
            putBoolean("micPermissionEnabled", deviceMicPermissionEnabled)
            putString("midiName", deviceMidiName)
            putString("model", deviceModel)
            putString("os", deviceOs)
            putString("osVersion", deviceOsVersion)
            putDate("prevLaunchDate", devicePrevLaunchDate)
            putBoolean("pushEnabled", devicePushEnabled)
        }

        // ── geo$params fields ──
        val geoLocale = Locale.getDefault().language
        val geoRegion = ViewUtils.regionCode(context)
        val geoTimezone = TimeZone.getDefault().getID()
        val geoParams = AnalyticsEvent(1).apply {
            putString("locale", geoLocale)
            putString("region", geoRegion)
            putString("timezone", geoTimezone)
        }

        // ── user$params fields ──
        val userAgeGroup: String? = null
        val userAuthType = userDefaults.userAuthType
        val lessons = courseManager.lessons
        // indexOfLastWithStatus(UNLOCKED) picks the current lesson, and getOrNull turns an
        // out-of-range index, such as a negative one, into null instead of throwing. The lesson
        // and task fields below then all become null. With three lessons and index 1, the second
        // lesson is used and currentLessonNumber is 1.
        val currentLesson = lessons.getOrNull(
            courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED),
        )
        val currentLessonId = currentLesson?.uid
        val currentLessonName = lessons.getOrNull(
            courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED),
        )?.title
        // The raw index is sent as the lesson number without any offset, and, unlike the lookups
        // around it, it is not range-checked.
        val currentLessonNumber =
            courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED)
        // The task is looked up by unlockedTaskIndex within the current lesson; a null lesson, a
        // null task list or an out-of-range index all yield null.
        val currentTaskId = lessons.getOrNull(
            courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED),
        )?.tasks?.getOrNull(courseManager.unlockedTaskIndex)?.uid
        val currentTaskName = lessons.getOrNull(
            courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED),
        )?.tasks?.getOrNull(courseManager.unlockedTaskIndex)?.title
        // These counters are fixed at 0, and gender and age group are fixed at null; none of them
        // is read from any source.
        val userGamesPlayed = 0
        val userGender: String? = null
        val userId = parseManager.userId
        val userLaunchCount = userDefaults.launchCount
        val userPracticePlayed = 0
        // This is null when no input source type is stored, so selectedKeyboard is then sent as
        // null.
        val userInputSourceType = userDefaults.inputSourceType?.intValue()
        val userSongsPlayed = 0
        val userSubscriptionActive = iapManager.isPremium()
        // Subscription item id, taken from the first stored IAP receipt's sku.
        val userSubscriptionItemId = iapManager.store.userDefaults.iapReceipts
            ?.firstOrNull()?.sku
        val userVideosWatched = 0
        val userParams = AnalyticsEvent(1).apply {
            putString("ageGroup", userAgeGroup)
            putString("authType", userAuthType)
            putString("currentLessonId", currentLessonId)
            putString("currentLessonName", currentLessonName)
            putInt("currentLessonNumber", currentLessonNumber)
            putString("currentTaskId", currentTaskId)
            putString("currentTaskName", currentTaskName)
            putInt("gamesPlayed", userGamesPlayed)
            putString("gender", userGender)
            putString("id", userId)
            putInt("launchCount", userLaunchCount)
            putInt("practicePlayed", userPracticePlayed)
            putInt("selectedKeyboard", userInputSourceType)
            putInt("songsPlayed", userSongsPlayed)
            putBoolean("subscriptionActive", userSubscriptionActive)
            putString("subscriptionItemId", userSubscriptionItemId)
            putInt("videosWatched", userVideosWatched)
        }

        // ── outer biEvent params ──
        return AnalyticsEvent(1).apply {
            // The outer event carries the A/B flags directly and nests the five sections. Campaign
            // is taken from the long-lived campaignParams property rather than built here like the
            // others.
            putBoolean("abtestActive", settings.isUserTesterActiveGroup)
            putString("abtestName", settings.abTestName)
            putPayload("app", appParams)
            putPayload("campaign", campaignParams)
            putPayload("device", deviceParams)
            putPayload("geo", geoParams)
            putPayload("user", userParams)
        }
    }

    /**
     * Returns the current session token, replacing it with a new one if the last BI event
     * is older than [GlobalSettings.getIdleTimeBetweenSessions] minutes.
     */
    fun getSessionId(): String {
        val currentTime = System.currentTimeMillis()
        val lastEventTime = userDefaults.lastBIEventDate
        // Integer division floors to whole minutes, so 119 999 ms counts as 1 minute. A stored
        // time of 0 gives a very large value, so rotation happens whenever it is enabled.
        val minutes = (currentTime - lastEventTime) / (1000 * 60)
        val timeout = settings.idleTimeBetweenSessions
        // The token is replaced only when timeout is at least 1 and strictly below minutes. With a
        // timeout of 30, a last event 45 minutes ago gives 30 in 1 until 45, which is true, so the
        // token rotates. Exactly 30 minutes ago keeps it. A timeout of 0 or below never rotates
        // it. This method does not update lastBIEventDate.
        return if (timeout in 1 until minutes) {
            // The new token is stored before it is returned, so later calls read it back from
            // userDefaults until the next rotation.
            UUID.randomUUID().toString().also { userDefaults.sessionToken = it }
        } else {
            userDefaults.sessionToken
        }
    }

    // ── Campaign params ──
    val campaignStorage = BICampaignDataSource(settings)
    val dateFormatPattern = AnalyticsEvent.DATE_FORMAT

    /**
     * Campaign attribution values, seeded empty.
     */
    val campaignParams: AnalyticsEvent =
        AnalyticsEvent(1).apply {
            // Every key is seeded, strings as empty text and the two dates as null, so payloads
            // have the full campaign shape before any attribution arrives.
            putDate("adClickDate", null)
            putString("adGroup", "")
            putString("adGroupId", "")
            putString("adId", "")
            putString("adName", "")
            putDate("downloadDate", null)
            putString("id", "")
            putString("keyword", "")
            putString("medium", "")
            putString("name", "")
            putString("source", "")
        }

    // Date the app was first installed, or null if the package info is unavailable.
    private val installDate: Date? = try {
        // firstInstallTime is milliseconds since the epoch, which is the unit Date's constructor
        // takes.
        Date(context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Persists the current [campaignParams] into the user defaults of the campaign storage.
     * Missing dates are stored as empty strings; other missing values are skipped.
     */
    fun saveCampaignParams() {
        // Keys are written one at a time into campaignStorage.settings. The two dates fall back to
        // empty strings when null, so a save before any date is set stores empty strings for both.
        val storedSettings = campaignStorage.settings
        // The id is written even when getString returns null (as ""), unlike the other string fields.
        storedSettings.setUserDefaults("id", campaignParams.getString("id") ?: "")
        storedSettings.setUserDefaults("adClickDate", campaignParams.getDate("adClickDate") ?: "")
        // String fields other than id are written only when non-null; a null skips the write and
        // leaves any earlier stored value in place.
        campaignParams.getString("adGroup")?.also { storedSettings.setUserDefaults("addGroup", it) }
        campaignParams.getString("adGroupId")?.also { storedSettings.setUserDefaults("adGroupId", it) }
        campaignParams.getString("adId")?.also { storedSettings.setUserDefaults("adId", it) }
        campaignParams.getString("adName")?.also { storedSettings.setUserDefaults("adName", it) }
        storedSettings.setUserDefaults("downloadDate", campaignParams.getDate("downloadDate") ?: "")
        campaignParams.getString("keyword")?.also { storedSettings.setUserDefaults("keyword", it) }
        campaignParams.getString("medium")?.also { storedSettings.setUserDefaults("medium", it) }
        campaignParams.getString("name")?.also { storedSettings.setUserDefaults("name", it) }
        campaignParams.getString("source")?.also { storedSettings.setUserDefaults("source", it) }
    }

    /** The collector's BI updates as the campaign listener reaches them. */
    val biEvents: BiEventCollector
        get() = this

    /**
     * An applied voucher is the user's attribution: it goes in the campaign parameters (the voucher
     * code as the campaign id, "voucher" as the medium, how it was entered as the source), which are
     * then stored.
     */
    fun onVoucherApplied(biManager: BiEventCollector, entryType: VoucherifyManager.VoucherEntryType, voucherId: String) {
        // This edits the passed collector's campaignParams, which need not be this one. Only id,
        // medium and source change, so the ad and date fields keep whatever values they already
        // had.
        biManager.campaignParams.run {
            putString("id", voucherId)
            putString("medium", "voucher")
            putString("source", entryType.toString())
        }
        // Saving right after the edit persists the voucher attribution together with every other
        // current campaign field.
        biManager.saveCampaignParams()
    }
}
