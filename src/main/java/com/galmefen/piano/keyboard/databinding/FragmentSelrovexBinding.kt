/*
 * bind casts the root to ConstraintLayout and looks up both FrameLayout containers by id. The
 * private constructor leaves bind as the sole factory.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R

/** The views of fragment_selrovex: the top bar's container and the lock screen's container. */
class FragmentSelrovexBinding private constructor(
    private val rootView: ConstraintLayout,
    val topNavBarContainer: FrameLayout,
    val lockScreenContainer: FrameLayout
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The top bar's id is camelCase (topNavBarContainer) while the lock screen's is
         * snake_case, so each must be written exactly as the layout declares it.
         */
        @JvmStatic
        fun bind(view: View): FragmentSelrovexBinding = FragmentSelrovexBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.topNavBarContainer),
            view.findViewById(R.id.selrovex_lock_screen_container)
        )
    }
}
