package com.facebook.login

import app.audio.SoundEffectPlayer
import app.ui.animation.SoundDialogConfig
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragment

/**
 * A posted step of a screen, picked by [kind] (the first commit merged several into this one
 * name; each caller's owner keeps its kind here). Kind 8: 1.2 s into the "sound on" popover's
 * intro (DialogAnimationListener), a sound plays through the config's player, so the user hears
 * that the sound is on. Kind 4: the staff task's loading is over (StaffTaskFragment.hideLoadingOnUi),
 * its presenter runs again.
 */
class d_2(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> (target as StaffTaskFragment).practicePresenter?.resume()
            8 -> (target as SoundDialogConfig).soundFXManager.play(SoundEffectPlayer.Sound.NOTIFICATION_OUT)
        }
    }
}
