/*
 * Starts the native audio engine and exposes it to Kotlin, along with an ExoPlayer for media
 * playback. The static initialize loads the "AudioAPI" native library, or extracts it from the
 * app's APK if normal loading fails. It then registers a headset and SCO route receiver and passes
 * the device's output sample rate and buffer size to native init. getInstance lazily builds the
 * single AudioAPI, whose constructor creates a native handle, so initialize must run first.
 * createPlayer must also run before open, pausePlayback and resumePlayback, which otherwise return
 * silently; those calls post their work to the main looper.
 */
package com.galmefen.piano.keyboard.audio

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import audiomanager.AudioManagerUtils
import app.audio.AudioRouteReceiver
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import logging.AppLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.HashSet
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * The constructor is private, so instances come only from getInstance, which holds one per process
 * in sInstance.
 */
class AudioAPI private constructor() {

    /**
     * Null until createPlayer runs; the playback methods either check it or cast it to a non-null
     * ExoPlayer.
     */
    private var player: ExoPlayer? = null
    /**
     * Remembered so setAudioPlayerListener can remove the previous listener, keeping at most one
     * listener registered through this class.
     */
    private var currentListener: Player.Listener? = null
    private var notesDetector: NotesDetector? = null
    /**
     * The player is built on this main looper, and every posted playback command runs on a Handler
     * for this same looper.
     */
    private val playerLooper: Looper = Looper.getMainLooper()

    // Handle of the native instance
    private var cPtr: Long = 0L

    /**
     * The integer in val is the value exchanged with getApiInternal and setApiInternal.
     */
    enum class Api(@JvmField val `val`: Int) {
        Unspecified(0),
        OpenSLES(1),
        AAudio(2);

        companion object {
            @JvmStatic
            fun fromValue(`val`: Int): Api {
                // Unknown values map to Unspecified, for example 7 gives Unspecified, so reading
                // api never throws.
                return when (`val`) {
                    0 -> Unspecified
                    1 -> OpenSLES
                    2 -> AAudio
                    else -> Unspecified
                }
            }
        }
    }

    var audioInput: String = DEFAULT_INPUT

    var audioOutput: String = DEFAULT_OUTPUT

    val detector: NotesDetector?
        get() {
            return notesDetector
        }

    init {
        // createNativeInstance is external, so the native library must already be loaded by
        // initialize, or this throws UnsatisfiedLinkError.
        this.cPtr = createNativeInstance()
    }

    /**
     * Each get and set goes straight to native code; nothing is cached on this side.
     */
    var api: Api
        get() = Api.fromValue(getApiInternal())
        set(api) = setApiInternal(api.`val`)

    // Public members

    fun areHeadphonesConnected(): Boolean {
        // Any value other than "speaker" counts as connected, for example "bluetooth" gives true.
        return DEFAULT_OUTPUT != audioOutput
    }

    /**
     * Replaces any earlier detector both here and on the native side, so detector returns the one
     * created last.
     */
    fun createDetector(assetManager: AssetManager): NotesDetector {
        val detector = NotesDetector(assetManager)
        notesDetector = detector
        setDetector(detector)
        return detector
    }

    /**
     * Each call replaces player, and a listener added earlier through setAudioPlayerListener stays
     * attached to the previous player.
     */
    fun createPlayer(context: Context) {
        AppLogger.logger.debug("AudioAPI - create audio player")
        val builder = ExoPlayer.Builder(context)
        builder.setLooper(playerLooper)
        player = builder.build()
    }

    fun enableCamcorderPreset(enable: Boolean) {
        AppLogger.logger.info("${if (enable) "Enabling" else "Disabling"} camcorder preset")
        enableCamcorderPresetInternal(enable)
    }

    /**
     * Keeps only TYPE_BUILTIN_MIC inputs, so USB and headset microphones are left out; the list is
     * empty if none is found.
     */
    fun getAvailableMicrophones(context: Context): List<AudioDeviceInfo> {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val allDevices = audio.getDevices(AudioManager.GET_DEVICES_INPUTS)
        val mics = ArrayList<AudioDeviceInfo>()

        for (deviceInfo in allDevices) {
            if (deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                mics.add(deviceInfo)
            }
        }

        return mics
    }

    /**
     * True only when the player is ready, set to play and not suppressed. Buffering, paused, or
     * suppressed after audio focus loss all give false.
     */
    val isPlaying: Boolean
        get() {
            val player = this.player ?: return false
            if (player.playbackState == Player.STATE_READY && player.playWhenReady) {
                if (player.playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE) {
                    return true
                }
            }
            return false
        }

    /**
     * The null check happens at call time, but openSource runs later on the main looper, after the
     * current message, even when the caller is already on that thread.
     */
    fun open(source: MediaSource) {
        if (player == null) {
            return
        }
        Handler(playerLooper)
            .post {
                openSource(source)
            }
    }

    fun pausePlayback() {
        if (player == null) {
            return
        }
        AppLogger.logger.debug("AudioAPI - pause playback")
        // Because the pause is posted, isPlaying can still read true right after this returns.
        Handler(playerLooper).post { pausePlayerNow() }
    }

    fun resumePlayback() {
        if (player == null) {
            return
        }
        AppLogger.logger.debug("AudioAPI - resume playback")
        Handler(playerLooper).post { resumePlayerNow() }
    }

    /**
     * A null listener removes the current one; a non-null listener replaces it. If no player
     * exists, nothing is stored.
     */
    fun setAudioPlayerListener(listener: Player.Listener?) {
        val player = this.player
        if (player != null) {
            if (listener == null && currentListener != null) {
                player.removeListener(currentListener!!)
                currentListener = null
                return
            }

            if (listener != null) {
                currentListener?.let { player.removeListener(it) }
                currentListener = listener
                player.addListener(listener)
            }
        }
    }

    fun updateSpeed(speed: Int?) {
        AppLogger.logger.debug("AudioAPI - update speed to $speed")
        // Speed is a percentage: 100 becomes 1.0f and 50 becomes 0.5f. This throws if speed is
        // null or createPlayer has not run.
        val parameters = PlaybackParameters(speed!! / 100.0f)
        val player = this.player as ExoPlayer
        // PlaybackParameters compares speed and pitch, so an unchanged speed skips the update.
        if (player.playbackParameters == parameters) {
            return
        }
        player.playbackParameters = parameters
    }

    /**
     * These external functions bind through JNI to the library loaded by initialize, so none can
     * be called before it.
     */
    private external fun createNativeInstance(): Long
    private external fun getApiInternal(): Int
    private external fun setDetector(detector: NotesDetector)
    private external fun setApiInternal(api: Int)

    external fun isCamcorderInput(): Boolean

    private external fun enableCamcorderPresetInternal(enable: Boolean)

    external fun createMidiPlayer(assetMgr: AssetManager, path: String?)

    external fun start()

    external fun restart()

    external fun stop()

    external fun onForeground()

    external fun onBackground()

    external fun noteOn(note: Int, velocity: Int)

    external fun noteOff(note: Int)

    external fun getMicId(): Int

    external fun setMicId(mic_id: Int)

    /**
     * Runs on the caller's thread, unlike open. Setting playWhenReady starts playback as soon as
     * preparation finishes.
     */
    fun openSource(source: MediaSource) {
        AppLogger.logger.debug("AudioAPI - open source $source")
        (player as ExoPlayer).setMediaSource(source)
        (player as ExoPlayer).prepare()
        (player as ExoPlayer).playWhenReady = true
    }

    /**
     * Only playWhenReady changes, so the source stays prepared and resumePlayerNow can continue
     * from the same position.
     */
    private fun pausePlayerNow() {
        (player as ExoPlayer).playWhenReady = false
    }

    private fun resumePlayerNow() {
        (player as ExoPlayer).playWhenReady = true
    }

    companion object {

        private const val DEFAULT_INPUT = "microphone"

        private const val DEFAULT_OUTPUT = "speaker"

        /**
         * Guarded by the class lock in getInstance.
         */
        private var sInstance: AudioAPI? = null

        /**
         * Kept so that calling initialize again unregisters the earlier receiver before
         * registering a new one.
         */
        private var sBroadcastReceiver: AudioRouteReceiver? = null

        /**
         * Checks whether AAudio is supported.
         */
        @JvmStatic
        external fun isAAudioSupported(): Boolean

        @JvmStatic
        fun getInstance(): AudioAPI {
                // The lock is taken on every call, so two threads cannot both create an instance
                // and native handle.
                synchronized(AudioAPI::class.java) {
                    if (sInstance == null) {
                        sInstance = AudioAPI()
                    }
                }
                return sInstance!!
            }

        @JvmStatic
        fun initialize(context: Context?) {
            // Load the native library, re-linking it from the APK if needed
            if (context == null) {
                // A null context is rejected before any library loading or registration happens.
                throw IllegalArgumentException("Given context is null")
            }
            AppLogger.logger.debug(String.format("Beginning load of %s...", "AudioAPI"))
            @Suppress("UNCHECKED_CAST")
            val loadedLibraries = sLoadedLibraries
            // The loaded-name set outlives this call, so a second call to initialize skips
            // loading the library again.
            if (loadedLibraries.contains("AudioAPI")) {
                AppLogger.logger.debug(String.format("%s already loaded previously!", "AudioAPI"))
            } else {
                try {
                    // This is the normal path; an UnsatisfiedLinkError switches to extracting the
                    // library from the APK.
                    System.loadLibrary("AudioAPI")
                    loadedLibraries.add("AudioAPI")
                    AppLogger.logger.debug(String.format("%s (%s) was loaded normally!", "AudioAPI", null))
                } catch (e: UnsatisfiedLinkError) {
                    AppLogger.logger.debug(String.format("Loading the library normally failed: %s", Log.getStackTraceString(e)))
                    AppLogger.logger.debug(String.format("%s (%s) was not loaded normally, re-linking...", "AudioAPI", null))
                    // The target is in the app-private "lib" directory, under the platform-mapped
                    // name, such as libAudioAPI.so on Android.
                    val file = File(context.getDir("lib", 0), System.mapLibraryName("AudioAPI"))
                    // Any copy already at the target path is deleted first, so the library is
                    // extracted afresh instead of loading an earlier copy as it stands.
                    file.delete()
                    if (!file.exists()) {
                        // Remove other copies of the library before extracting it
                        val dir = context.getDir("lib", 0)
                        val workaroundFile = File(dir, System.mapLibraryName("AudioAPI"))
                        val mappedName = System.mapLibraryName("AudioAPI")
                        // Any file whose name starts with the mapped name, such as
                        // libAudioAPI.so.old, is deleted; the exact target path is skipped.
                        val files = dir.listFiles { _, name -> name.startsWith(mappedName) }
                        if (files != null) {
                            for (oldFile in files) {
                                if (oldFile.absolutePath != workaroundFile.absolutePath) {
                                    oldFile.delete()
                                }
                            }
                        }

                        // The ABIs are in preference order. When SUPPORTED_ABIS is empty, this
                        // falls back to CPU_ABI, plus CPU_ABI2 when that is non-empty.
                        var abis = Build.SUPPORTED_ABIS
                        if (abis.isEmpty()) {
                            val secondaryAbi = Build.CPU_ABI2
                            abis = if (secondaryAbi != null && secondaryAbi.length != 0) {
                                arrayOf(Build.CPU_ABI, secondaryAbi)
                            } else {
                                arrayOf(Build.CPU_ABI)
                            }
                        }
                        val libraryName = System.mapLibraryName("AudioAPI")
                        var found: Pair<ZipFile, ZipEntry>? = null
                        try {
                            // found holds an open ZipFile, which the outer finally closes however
                            // the extraction ends.
                            found = findApkWithLibrary(context, abis, libraryName)
                            if (found == null) {
                                // The error lists which ABIs do carry the library, to show the
                                // mismatch. If listing them fails, the exception text appears
                                // instead.
                                val foundAbis = try {
                                    listAbisWithLibrary(context, libraryName)
                                } catch (e2: Exception) {
                                    arrayOf(e2.toString())
                                }
                                throw UnsatisfiedLinkError(
                                    "Could not find '" + libraryName + "'. Looked for: " + Arrays.toString(abis) +
                                        ", but only found: " + Arrays.toString(foundAbis) + "."
                                )
                            }
                            val zipFile = found.first
                            // Extraction is attempted up to five times
                            var attempts = 0
                            while (attempts < 5) {
                                attempts++
                                AppLogger.logger.debug(String.format("Found %s! Extracting...", libraryName))
                                try {
                                    // If the target file cannot be created, this moves on to the
                                    // next attempt.
                                    if (!file.exists() && !file.createNewFile()) {
                                        continue
                                    }
                                } catch (e2: IOException) {
                                    continue
                                }
                                var inputStream: InputStream? = null
                                var outputStream: FileOutputStream? = null
                                try {
                                    inputStream = zipFile.getInputStream(found.second)
                                    outputStream = FileOutputStream(file)
                                    // Copies in 4096-byte chunks while counting the bytes written,
                                    // so the count can be compared with the file length
                                    // afterwards.
                                    val buffer = ByteArray(4096)
                                    var written = 0L
                                    while (true) {
                                        val read = inputStream.read(buffer)
                                        if (read == -1) {
                                            break
                                        }
                                        outputStream.write(buffer, 0, read)
                                        written += read
                                    }
                                    outputStream.flush()
                                    // sync forces the bytes to disk before the length check and
                                    // the load.
                                    outputStream.fd.sync()
                                    // A length mismatch, for example 4096 bytes written but 0 on
                                    // disk, starts another attempt.
                                    if (written != file.length()) {
                                        continue
                                    }
                                } catch (e2: IOException) {
                                    continue
                                } finally {
                                    try { inputStream?.close() } catch (e2: IOException) { }
                                    try { outputStream?.close() } catch (e2: IOException) { }
                                }
                                // Makes the file readable and executable by all and writable by
                                // the owner, and ends the retry loop.
                                file.setReadable(true, false)
                                file.setExecutable(true, false)
                                file.setWritable(true)
                                break
                            }
                        } finally {
                            if (found != null) {
                                try {
                                    found.first.close()
                                } catch (e2: IOException) {
                                    // ignored
                                }
                            }
                        }
                    }
                    // Loads from the absolute path once the retry loop has ended; an
                    // UnsatisfiedLinkError here propagates out of initialize.
                    System.load(file.absolutePath)
                    // Recording the name makes later initialize calls skip both loading paths.
                    loadedLibraries.add("AudioAPI")
                    AppLogger.logger.debug(String.format("%s (%s) was re-linked!", "AudioAPI", null))
                }
            }

            val appContext = context.applicationContext
            // The application context is used for both unregistering and registering, so receivers
            // from repeated calls do not pile up.
            sBroadcastReceiver?.let { appContext.unregisterReceiver(it) }
            val receiver = AudioRouteReceiver()
            // Headset plug events and SCO audio state updates are delivered to AudioRouteReceiver.
            val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
            appContext.registerReceiver(receiver, filter)
            sBroadcastReceiver = receiver

            val audio =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // These are defaults. Integer.parseInt throws NumberFormatException on a missing
            // property, so if the rate parses but the buffer does not, frequency keeps the device
            // value and bufferSize stays 256.
            var frequency = 44100
            var bufferSize = 256
            var unprocessed = false

            try {
                frequency = Integer.parseInt(audio.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE))

                bufferSize = Integer.parseInt(audio.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER))

                // The unprocessed-source property is read only on API 24 and above; below that it
                // stays false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    unprocessed = java.lang.Boolean.parseBoolean(
                        audio.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED)
                    )
                }
            } catch (e: NumberFormatException) {
                // Any parse failure forces unprocessed to false, even if it was already read.
                unprocessed = false
            }

            AudioManagerUtils.configure(audio)
            val logger = AppLogger.logger
            logger.tag("AudioApi")
            logger.debug("buffer size: $bufferSize")
            // Native init gets the final rate, buffer size and flag; the temp path then points at
            // the app's cache directory.
            init(frequency, bufferSize, unprocessed)
            setTempPath(context.cacheDir.absolutePath)
        }

        /** Native libraries loaded by [initialize]. */
        private val sLoadedLibraries = HashSet<String>()

        /**
         * The app's APK or split holding [libraryName] for one of [abis], searched in that order,
         * with the library's entry; null when none holds it.
         */
        private fun findApkWithLibrary(context: Context, abis: Array<String>, libraryName: String): Pair<ZipFile, ZipEntry>? {
            // The base APK is searched before the splits. Within each APK the first ABI in
            // preference order wins, and the matching ZipFile is returned still open for the
            // caller to close.
            for (apk in sourceDirectories(context)) {
                // APKs that fail to open are skipped; non-matching ones are closed before the next
                // is tried.
                val zipFile = try { ZipFile(File(apk), ZipFile.OPEN_READ) } catch (e: IOException) { continue }
                for (abi in abis) {
                    val entry = zipFile.getEntry("lib/$abi/$libraryName")
                    if (entry != null) {
                        return Pair(zipFile, entry)
                    }
                }
                zipFile.close()
            }
            return null
        }

        /** The ABIs whose library folder in the app's APKs holds [libraryName]. */
        private fun listAbisWithLibrary(context: Context, libraryName: String): Array<String> {
            // For example, "lib/arm64-v8a/libAudioAPI.so" yields arm64-v8a. matchEntire and [^/]+
            // reject nested paths.
            val pattern = Regex("lib/([^/]+)/" + Regex.escape(libraryName))
            val abis = HashSet<String>()
            for (apk in sourceDirectories(context)) {
                // An APK that fails to open throws here, which initialize turns into its error
                // text.
                ZipFile(File(apk), ZipFile.OPEN_READ).use { zipFile ->
                    for (entry in zipFile.entries()) {
                        pattern.matchEntire(entry.name)?.let { abis.add(it.groupValues[1]) }
                    }
                }
            }
            return abis.toTypedArray()
        }

        private fun sourceDirectories(context: Context): List<String> {
            val info = context.applicationInfo
            // Returns the base APK first, then any splits; a null split list leaves only the base.
            return listOf(info.sourceDir) + (info.splitSourceDirs?.toList() ?: emptyList())
        }

        @JvmStatic
        private external fun init(sampleRate: Int, framesPerBuffer: Int, unprocessed: Boolean)

        @JvmStatic
        external fun setTempPath(path: String)
    }
}
