package com.facebook.login

import app.audio.SoundEffectPlayer
import app.ui.animation.SoundDialogConfig

/**
 * Kind 8: 1.2 s into the "sound on" popover's intro (DialogAnimationListener), a sound plays
 * through the config's player, so the user hears that the sound is on.
 */
class d_2(@JvmField val config: SoundDialogConfig, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            8 -> config.soundFXManager.play(SoundEffectPlayer.Sound.NOTIFICATION_OUT)
        }
    }
}
