package app.iap

import android.view.View
import app.home.drawer.MultiTypeAdapter

/**
 * Kind 1: a tap on an answer row tells the answers adapter's listener the row's position, as it was
 * when the row was bound.
 */
class ItemClickListener(
    private val adapter: MultiTypeAdapter,
    private val position: Int,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        @Suppress("UNCHECKED_CAST")
        (adapter.listener as ((Int) -> Unit)?)?.invoke(position)
    }
}
