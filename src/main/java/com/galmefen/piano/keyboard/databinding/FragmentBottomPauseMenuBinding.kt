/*
 * Holds the pause menu's views through a public constructor, with no lookup of its own. Whoever
 * builds it must pass every view already found, including the two nested panel bindings. The
 * @JvmField fields let Java read them as plain fields rather than through getters.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.ui.binding.ModeBinding
import app.ui.binding.PianistLevelBinding

/**
 * The views of fragment_bottom_pause_menu (bound by bindPauseMenu): the menu's buttons, its
 * container, the practice-speed panel ([modeBinding]) and the troubleshooting panel
 * ([contentBinding]).
 */
class FragmentBottomPauseMenuBinding(
    private val rootView: FrameLayout,
    @JvmField val btnExit: ImageView,
    @JvmField val btnPracticeMode: SwitchCompat,
    @JvmField val btnReplay: ImageView,
    @JvmField val btnResume: ImageView,
    @JvmField val btnSpeed: TextView,
    @JvmField val btnTroubleShoot: TextView,
    @JvmField val container: FrameLayout,
    @JvmField val containerPauseMenu: ConstraintLayout,
    @JvmField val modeBinding: ModeBinding,
    @JvmField val contentBinding: PianistLevelBinding,
) : ViewBinding {

    /**
     * Narrowed to FrameLayout so callers need no cast.
     */
    override fun getRoot(): FrameLayout = rootView
}
