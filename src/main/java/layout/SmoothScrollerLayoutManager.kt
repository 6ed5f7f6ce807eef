package layout

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carousel.CenterSmoothScroller

/**
 * Linear layout manager (horizontal unless told otherwise) whose smooth scrolls bring the target
 * item to the middle of the list. It keeps the state of its last layout for the scrollers.
 */
open class SmoothScrollerLayoutManager(orientation: Int = RecyclerView.HORIZONTAL) :
    LinearLayoutManager(null, orientation, false) {

    constructor(context: Context?) : this(RecyclerView.HORIZONTAL)

    /** The state of the last completed layout, or null before the first one. */
    var lastState: RecyclerView.State? = null

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        lastState = state
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = CenterSmoothScroller(recyclerView.context, state, null)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
