/*
 * Base fragment that owns one ExoPlayer at a time, builds it in initializePlayer and frees it in
 * releasePlayer, with the lifecycle choosing when: from onStart to onStop above API 23, and from
 * onResume to onPause at API 23 and lower. Track-selection parameters and volume are copied out on
 * release and applied to the next player, and the volume also goes through the saved-instance
 * bundle. Player state changes and errors go to the host, which every callback casts to
 * TaskPlayerActivity. A subclass must set playerView before the player is built, and resourceId
 * before the first state change.
 */
package com.galmefen.piano.keyboard.exoplayer

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.TextureView
import callbacks.PlayerHost
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.galmefen.piano.keyboard.common.PABaseFragment
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import java.util.Locale
import timber.log.Timber

/**
 * Fragment class that provides logic for default media playback.
 * Fragments that wish to play media using exo-player should extend this class.
 */
abstract class AbstractExoFragment(
    contentLayoutId: Int
) : PABaseFragment(contentLayoutId), Player.Listener {

    /**
     * Supplies the data source factory used for both HLS and progressive sources.
     */
    val sourceFactoryHolder = MediaSourceFactory

    /**
     * Built in onAttach and read by initializePlayer. releasePlayer copies the selector's current
     * parameters back here, so a rebuilt player keeps the earlier selection.
     */
    protected lateinit var trackSelectionParameters: DefaultTrackSelector.Parameters
    /**
     * onPlayerStateChanged throws on any state change while this is unset.
     */
    lateinit var resourceId: String

    // Video playback

    lateinit var playerView: PlayerView
    /**
     * Null until initializePlayer builds one, and null again after releasePlayer.
     */
    var player: ExoPlayer? = null
    /** A new source goes to the player at once and is prepared; with no player yet, initializePlayer hands it over. */
    protected var mediaSource: BaseMediaSource? = null
        set(value) {
            field = value
            value?.let { source -> player?.run { setMediaSource(source); prepare() } }
        }
    private var trackSelector: DefaultTrackSelector? = null
    protected lateinit var subtitleLang: String
    /**
     * Copied from the player on release, restored from the bundle in onCreate and applied to each
     * new player.
     */
    private var playbackVolume = 1f

    /**
     * Kept by the fragment so that it survives player rebuilds; onPlayerStateReady uses it to tell
     * started playback from held playback.
     */
    private var playWhenReady = false
    var videoUri: Uri? = null
    /**
     * Cleared by releasePlayer and onDestroy, after which no playback event reaches the activity.
     */
    var host: PlayerHost? = null

    // HLS playlists and MP4 files (m4a, mp4) get a media source; any other uri leaves none
    fun loadMediaSource(uri: Uri) {
        mediaSource = when {
            // This is checked before m4a and mp4, so a uri containing both substrings becomes HLS;
            // the match scans the whole uri string.
            uri.toString().contains("m3u8") -> HlsMediaSource.Factory(sourceFactoryHolder.dataSourceFactory())
                .createMediaSource(
                    MediaItem.Builder()
                        .setUri(uri)
                        .setMimeType("application/x-mpegURL")
                        .build()
                )
            // A uri ending in ".mp4" gets a progressive source, while one ending in ".webm" sets
            // mediaSource to null, which the setter does not pass on to the player.
            uri.toString().contains("m4a") || uri.toString().contains("mp4") -> ProgressiveMediaSource.Factory(sourceFactoryHolder.dataSourceFactory())
                .createMediaSource(MediaItem.fromUri(uri))
            else -> null
        }
    }

    /**
     * Does nothing when a player already exists or when the fragment has no context.
     */
    open fun initializePlayer() {
        if (player == null) {
            context?.let { context ->
                val newTrackSelector = DefaultTrackSelector(requireContext())
                // Applies the saved parameters, so a rebuilt player picks the same tracks and
                // subtitles as before.
                newTrackSelector.setParameters(trackSelectionParameters)
                val exoPlayer = ExoPlayer.Builder(context)
                    .setTrackSelector(newTrackSelector)
                    .build()
                // Routes state, track and error callbacks to this fragment.
                exoPlayer.addListener(this)
                exoPlayer.playWhenReady = playWhenReady
                exoPlayer.addAnalyticsListener(EventLogger(exoPlayer.trackSelector as MappingTrackSelector))
                exoPlayer.volume = playbackVolume
                player = exoPlayer
                trackSelector = newTrackSelector
                // player and trackSelector are already assigned by this point, so returning here
                // leaves a player with no view and no source.
                if (!::playerView.isInitialized) {
                    handleError("playerView is not initialized")
                    return
                }
                playerView.setPlayer(player)
                // Setting mediaSource hands it to the player and prepares it. With no uri a source
                // set earlier by the subclass is handed over; with neither the player stays empty.
                videoUri?.let {
                    loadMediaSource(it)
                    showReadyOnUi()
                } ?: Timber.d("initializeExoPlayer: Video uri is not yet initialized, abort creating media-source on init.")
                if (videoUri == null) mediaSource?.let { mediaSource = it }
            }
        }
    }

    /**
     * Buffering is reported to the host as waiting.
     */
    open fun onPlayerStateBuffering() {
        host?.let {
            val activity = it as TaskPlayerActivity
            Timber.tag("TaskPlayerActivity").d("onPlayerStateBuffering resourceId $resourceId")
            activity.onPlaybackWaiting()
        }
    }

    /**
     * When READY with playWhenReady true, the host clears its waiting state and hears that
     * playback started. When READY but held, it is told playback is waiting.
     */
    open fun onPlayerStateReady() {
        if (playWhenReady) {
            host?.let {
                val activity = it as TaskPlayerActivity
                Timber.tag("TaskPlayerActivity").d("onPlayerStateReady resourceId $resourceId")
                activity.setPlaybackWaiting(false)
                activity.onPlaybackStarted()
            }
        } else {
            host?.let {
                val activity = it as TaskPlayerActivity
                Timber.tag("TaskPlayerActivity").d("resourceId $resourceId")
                activity.onPlaybackWaiting()
            }
        }
    }

    /**
     * Only logs; the host is not told that playback ended.
     */
    open fun onPlayerStateEnded() {
        if (playWhenReady && host != null) {
            Timber.tag("TaskPlayerActivity").d("resourceId $resourceId")
        }
    }

    /**
     * Logs the state by name, with IDLE or unknown values dispatching nothing. The resourceId
     * check runs after the log for every state, including IDLE.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        val stateName = when (playbackState) {
            Player.STATE_IDLE -> "STATE_IDLE"
            Player.STATE_BUFFERING -> "STATE_BUFFERING"
            Player.STATE_READY -> "STATE_READY"
            Player.STATE_ENDED -> "STATE_ENDED"
            else -> playbackState.toString()
        }
        Timber.i("onPlayerStateChanged: $playWhenReady - $stateName")
        if (!::resourceId.isInitialized) {
            throw Exception("Fragment that extends AbstractExoFragment must assign a value to resourceId")
        }
        when (playbackState) {
            Player.STATE_BUFFERING -> onPlayerStateBuffering()
            Player.STATE_READY -> onPlayerStateReady()
            Player.STATE_ENDED -> onPlayerStateEnded()
            else -> Unit
        }
    }

    /**
     * Posts to the UI thread and does nothing while the fragment has no activity.
     */
    open fun showLoadingOnUi() {
        activity?.runOnUiThread {
            setLoaderVisible(true)
        }
    }

    fun showReadyOnUi() {
        activity?.runOnUiThread {
            setLoaderVisible(false)
        }
    }

    open fun hideLoadingOnUi() {
        activity?.runOnUiThread {
            setLoaderVisible(false)
        }
    }

    private fun setLoaderVisible(wait: Boolean) {
    }

    /**
     * Parameters and volume are saved before release, so initializePlayer can reapply them. The
     * host is cleared even when there is no player.
     */
    private fun releasePlayer() {
        player?.let { exoPlayer ->
            trackSelector?.let {
                trackSelectionParameters = it.parameters
            }
            playbackVolume = exoPlayer.volume
            exoPlayer.release()
            playerView.setPlayer(null)
            player = null
            // With player already null, the setter hands nothing over. The next initializePlayer
            // reloads from videoUri.
            mediaSource = null
            trackSelector = null
        }
        host = null
    }

    /** Holds playback; the player keeps its position. */
    open fun pause() = setPlayWhenReady(false)

    /** Plays on from where [pause] held it. */
    open fun resume() = setPlayWhenReady(true)

    /**
     * Stores the flag even with no player, so initializePlayer applies it to the next one.
     */
    fun setPlayWhenReady(playWhenReady: Boolean) {
        this.playWhenReady = playWhenReady
        player?.playWhenReady = playWhenReady
        Timber.i("${this::class.java.simpleName}: setPlayWhenReady: ${this.playWhenReady} with state: ${player?.playbackState}")
    }

    /**
     * Reapplies the preferred subtitle language on every track change. It builds on the stored
     * parameters, not the selector's current ones.
     */
    override fun onTracksChanged(tracks: Tracks) {
        if (!::subtitleLang.isInitialized) {
            Timber.w("SubtitleLang not initialized, falling back to DEFAULT_SUBTITLES_LANG")
            subtitleLang = "EN".lowercase(Locale.US)
        }
        val lang = subtitleLang
        trackSelector?.let {
            it.setParameters(
                trackSelectionParameters.buildUpon()
                    .setPreferredTextLanguages(lang)
                    .build()
            )
        }
    }

    /**
     * The cast throws unless the player view's surface is a TextureView.
     */
    override fun screenshot(): Bitmap? {
        return (playerView.videoSurfaceView as TextureView).bitmap
    }

    /**
     * Logs the message and forwards it to the host wrapped in an Exception.
     */
    override fun handleError(message: String) {
        Timber.w(message)
        host?.let {
            (it as TaskPlayerActivity).onPlayerError(Exception(message))
        }
    }

    /**
     * Forwards the playback error unchanged to the host.
     */
    override fun onPlayerError(error: PlaybackException) {
        Timber.e(error, "ExoPlayer error")
        host?.let {
            (it as TaskPlayerActivity).onPlayerError(error)
        }
    }

    /*
    Fragment's Lifecycle
     */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Built here, before onCreate and before any player, because initializePlayer reads these
        // parameters.
        trackSelectionParameters = DefaultTrackSelector.Parameters.Builder(context).build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // onSaveInstanceState always writes this key, and writes the kept volume when there is no player.
            playbackVolume = it.getFloat(PLAYBACK_VOLUME)
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        host = null
        super.onDestroy()
    }

    override fun onPause() {
        Timber.d("onPause()")
        super.onPause()
        // Playback is held on every SDK. The player is released here only at API 23 and lower.
        setPlayWhenReady(false)
        if (Util.SDK_INT <= 23) {
            playerView.videoSurfaceView.let {
                if (it is GLSurfaceView) {
                    it.onPause()
                }
            }
            releasePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume()")
        // The flag is set before initializePlayer, so a newly built player starts playing. Above
        // API 23 a player is built here only when onStart left none.
        setPlayWhenReady(true)
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer()
            playerView.videoSurfaceView.let {
                if (it is GLSurfaceView) {
                    it.onResume()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the live volume when a player exists, and otherwise the volume kept at release.
        outState.putFloat(PLAYBACK_VOLUME, player?.volume ?: playbackVolume)
    }

    override fun onStart() {
        super.onStart()
        Timber.d("onStart()")
        // Above API 23 the player is built here and released in onStop, so it stays while the
        // fragment is visible but paused.
        if (Util.SDK_INT > 23) {
            initializePlayer()
            playerView.videoSurfaceView.let {
                if (it is GLSurfaceView) {
                    it.onResume()
                }
            }
        }
    }

    override fun onStop() {
        Timber.d("onStop()")
        // The listener is removed before release, so the release delivers no state callbacks to
        // the fragment.
        player?.removeListener(this)
        super.onStop()
        if (Util.SDK_INT > 23) {
            playerView.videoSurfaceView.let {
                if (it is GLSurfaceView) {
                    it.onPause()
                }
            }
            releasePlayer()
        }
    }

    companion object {
        /**
         * Bundle key for the saved playback volume.
         */
        private const val PLAYBACK_VOLUME = "recentVolume"
    }
}
