/*
 * Adapts an ExoPlayer Player.Listener onto one of two targets, chosen by an integer kind fixed at
 * construction. The target is typed Any and cast on every callback, so it must match the kind or
 * the cast throws. Error and playback-state events reach only the fragment; for other kinds they
 * are dropped.
 */
package com.galmefen.piano.keyboard.tasks.staff

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.ui.SubtitleView
import logging.AppLogger

/** Kind 0 forwards player events to a [StaffTaskFragment]; any other kind feeds cues to a [SubtitleView]. */
class StaffPlayerListener : Player.Listener {
    val kind : Int
    val target : Any

    constructor(target : Any, kind : Int) {
        this.kind = kind
        this.target = target
    }

    override fun onPlayerError(error : PlaybackException) {
        when(this.kind) {
            0 -> (this.target as StaffTaskFragment).onPlayerError(error)
            else -> {
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState : Int) {
        when(this.kind) {
            0 -> (this.target as StaffTaskFragment).onPlaybackStateChanged(playbackState)
            else -> {
            }
        }
    }

    override fun onCues(cues : List<Cue>) {
        when(this.kind) {
            0 -> {
                val fragment = this.target as StaffTaskFragment
                // Cues can arrive after the fragment's view is gone, so these checks skip them; an
                // IllegalStateException from the binding is logged rather than allowed to
                // propagate.
                if (fragment.isAdded && fragment.view != null && !fragment.isDetached) {
                    try {
                        fragment.binding.subtitleView.setCues(cues)
                    } catch (e : IllegalStateException) {
                        AppLogger.instance.warn("Fragment view destroyed while processing subtitles: $e")
                    }
                }
            }
            else -> {
                (this.target as SubtitleView).setCues(cues)
            }
        }
    }
}
