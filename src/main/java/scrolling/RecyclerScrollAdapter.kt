package scrolling

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells a bounce effect whether [view], a list, is scrolled to its very start or end.
 */
class RecyclerScrollAdapter(val view: RecyclerView) {

    fun isInAbsoluteStart(vertical: Boolean): Boolean =
        if (vertical) !view.canScrollVertically(-1) else !view.canScrollHorizontally(-1)

    fun isInAbsoluteEnd(vertical: Boolean): Boolean =
        if (vertical) !view.canScrollVertically(1) else !view.canScrollHorizontally(1)
}
