/*
 * Maps an integer kind to one of several behaviours behind shared interfaces: counting cursor
 * rows, reacting to a flag, or finding a media extractor constructor through reflection. Most flag
 * branches do work only when the flag is true. The settings-related branches first check
 * CrashShield and send anything thrown to CrashShield.reportCrash instead of passing it on. The
 * extractor lookup does not catch anything, so a missing class reaches the caller. The playback
 * callbacks only cast their argument and do nothing else.
 */
package app.media

import sdkcore.JsonParamParser
import sdkcore.LessonsViewController
import sdkcore.FeatureGate
import app.ui2.ActionHandler
import app.ui2.DataSpec
import app.ui2.EventFlags
import storage.LottieCompositionParser
import facebookauth.AppContextHolder
import facebookauth.SdkUserSettings
import app.crash2.CrashShield
import app.analytics3.LoadEventDetails
import app.analytics3.MediaLoadInfo
import sdkcore.AppSettingsManager
import eventsetup.EventSetup
import eventsetup.SettingsCallback
import startup.StartupTasks
import tasks.SimpleTask
import reporting.ReportingCallback
import eventfilter.ParamFilter
import playback.PlaybackEvent
import playback.PlaybackListener
import extractors.ContainerExtractor
import com.facebook.internal.FeatureManager.Feature
import java.lang.reflect.Constructor
import java.util.HashSet
import android.database.Cursor

class ConfigurableTask(@JvmField val kind: Int) : ExtractorFactory, ActionHandler, DataSpec,
    LottieCompositionParser, LessonsViewController {

    override fun apply(o: Any?): Any {
        // Returns true when the cursor has at least one row, so zero rows gives false; a
        // non-Cursor argument fails the cast.
        return (o as Cursor).count > 0
    }

    /**
     * Picks the action from kind; in kinds 25 to 27 a false flag falls through and changes
     * nothing.
     */
    override fun applyFlag(enabled: Boolean) {
        when (kind) {
            23 -> {
                if (enabled && SdkUserSettings.isLoggingEnabled()) {
                    // All three reports are checked only when the flag is true and SDK logging is
                    // enabled; otherwise nothing is registered.
                    FeatureGate.check(ReportingCallback(6), Feature.CrashReport)
                    FeatureGate.check(ReportingCallback(7), Feature.ErrorReport)
                    FeatureGate.check(ReportingCallback(8), Feature.AnrReport)
                }
            }
            24 -> {
                if (!enabled) return
                val cls = EventSetup::class.java
                // Skips the work once CrashShield tracks EventSetup, and any Throwable from
                // registering or loading goes to reportCrash.
                if (!CrashShield.isTracked(cls)) {
                    try {
                        val callback = SettingsCallback()
                        // The callback is added before loadAsync so it is already registered when
                        // loading starts.
                        AppSettingsManager.callbacks.add(callback)
                        AppSettingsManager.loadAsync()
                    } catch (e: Throwable) {
                        CrashShield.reportCrash(cls, e)
                    }
                }
            }
            25 -> {
                if (enabled) {
                    AppContextHolder.firstFeatureEnabled = true
                    return
                }
            }
            26 -> {
                if (enabled) {
                    AppContextHolder.secondFeatureEnabled = true
                    return
                }
            }
            27 -> {
                if (enabled) {
                    AppContextHolder.thirdFeatureEnabled = true
                    return
                }
            }
            28 -> {
                if (!enabled) return
                val cls2 = StartupTasks::class.java
                if (!CrashShield.isTracked(cls2)) {
                    try {
                        // The inner catch silently drops any Exception from scheduling; only
                        // non-Exception Throwables reach the outer handler and get reported.
                        try {
                            AppContextHolder.getExecutor().execute(SimpleTask(17))
                        } catch (e2: Exception) {
                            // Scheduling failures are ignored.
                        }
                    } catch (e: Throwable) {
                        CrashShield.reportCrash(cls2, e)
                    }
                }
            }
            else -> {
                if (!enabled) return
                val cls3 = ParamFilter::class.java
                if (CrashShield.isTracked(cls3)) return
                try {
                    // Setup runs only while the filter is disabled, so an empty or failed result
                    // lets a later true flag try again.
                    if (!ParamFilter.enabled) {
                        if (!CrashShield.isTracked(ParamFilter)) {
                            try {
                                val settings = AppSettingsManager.fetchSettings(AppContextHolder.getApplicationId(), false)
                                if (settings != null) {
                                    val jsonArray = settings.paramArray
                                    var hashSet: HashSet<String>? = null
                                    // If ParamFilter is tracked here, hashSet stays null and
                                    // params is later set to null.
                                    if (!CrashShield.isTracked(ParamFilter)) {
                                        try {
                                            var parsed: HashSet<String>?
                                            try {
                                                parsed = JsonParamParser.toHashSet(jsonArray)
                                                // A null parse result or a parse exception both
                                                // become an empty set, so one bad array cannot leave
                                                // params unset.
                                                if (parsed == null) {
                                                    parsed = HashSet()
                                                }
                                            } catch (e: Exception) {
                                                parsed = HashSet()
                                            }
                                            hashSet = parsed
                                        } catch (e3: Throwable) {
                                            CrashShield.reportCrash(ParamFilter, e3)
                                        }
                                    }
                                    // Runs only when settings were found; with null settings,
                                    // params keeps its old value.
                                    ParamFilter.params = hashSet
                                }
                            } catch (e4: Throwable) {
                                CrashShield.reportCrash(ParamFilter, e4)
                            }
                        }
                        // Enabled only for a non-null, non-empty set: {"a"} gives true, while an
                        // empty set or null gives false.
                        ParamFilter.enabled = ParamFilter.params?.isEmpty() == false
                    }
                } catch (e: Throwable) {
                    CrashShield.reportCrash(cls3, e)
                }
            }
        }
    }

    override fun bind(o: Any?, flags: EventFlags) {
        // No work is done for this event.
        val listener = o as PlaybackListener?
    }

    override fun invoke(o: Any?) {
        // No listener callback is made for these event kinds.
        val listener = o as PlaybackListener
    }

    // Loads optional extractor extensions through reflection.
    override fun createExtractorConstructor(): Constructor<*>? {
        // Kind 20 looks up the FLAC extractor and every other kind looks up the MIDI extractor; a
        // ClassNotFoundException from Class.forName is not caught here.
        when (kind) {
            20 -> {
                val cls = Class.forName("com.google.android.exoplayer2.ext.flac.FlacLibrary")
                // The safe cast treats a null or non-Boolean result as unavailable, which makes
                // the method return null.
                val bool = cls.getMethod("isAvailable").invoke(null) as? Boolean
                return if (bool == true) {
                    val cls2 = Class.forName("com.google.android.exoplayer2.ext.flac.FlacExtractor")
                    val subclass = cls2.asSubclass(ContainerExtractor::class.java)
                    // javaPrimitiveType is int.class, so the lookup finds a constructor that takes
                    // a primitive int, not an Integer.
                    val dataSys = Int::class.javaPrimitiveType as Class<*>
                    subclass.getConstructor(dataSys)
                } else null
            }
            else -> {
                val cls3 = Class.forName("com.google.android.exoplayer2.decoder.midi.MidiExtractor")
                return cls3.asSubclass(ContainerExtractor::class.java).getConstructor()
            }
        }
    }

    override fun release() {}

    /**
     * These constructors ignore their event and detail arguments and keep only a kind; the last
     * three always use kind 2, 10 and 7.
     */
    constructor(event: PlaybackEvent, details: LoadEventDetails, info: MediaLoadInfo, kind: Int) : this(kind)
    constructor(event: PlaybackEvent, value: Any?, kind: Int) : this(kind)
    constructor(event: PlaybackEvent, flag: Boolean, kind: Int) : this(2)
    constructor(event: PlaybackEvent, kind: Int) : this(kind)
    constructor(count: Int, time: Long, event: PlaybackEvent) : this(10)
    constructor(event: PlaybackEvent, time: Long) : this(7)
}
