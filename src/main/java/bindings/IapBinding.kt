package bindings

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * The views of a paywall layout (activity_iap_l, _m or _s) under its ConstraintLayout root;
 * [kind] tells which layout was bound.
 */
abstract class IapBinding(private val rootView: ConstraintLayout, val kind: Int) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView
}
