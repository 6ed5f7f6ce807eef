package overscroll

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells an over-scroll effect whether its RecyclerView stands at either end of its content.
 * Orientation 0 is horizontal, anything else vertical.
 */
class RecyclerViewScrollAdapter(val view: RecyclerView?) {

    fun isInAbsoluteStart(orientation: Int): Boolean = view?.let {
        if (orientation == 0) !it.canScrollHorizontally(-1) else !it.canScrollVertically(-1)
    } ?: false

    fun isInAbsoluteEnd(orientation: Int): Boolean = view?.let {
        if (orientation == 0) !it.canScrollHorizontally(1) else !it.canScrollVertically(1)
    } ?: false
}
