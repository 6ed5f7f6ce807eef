/*
 * Turns off the list's built-in over-scroll effect and handles its touches. Each move shifts the
 * view's translation while the list sits at the edge being pulled. Lifting or cancelling animates
 * the translation back to zero. The last touch position is the only state kept between events.
 */
package effects

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import scrolling.RecyclerScrollAdapter

/**
 * Over-scroll bounce of a list: dragged past its start or end, the list follows the finger at a
 * third of the distance and springs back when released. [orientation] 1 is vertical, 0 horizontal.
 */
@SuppressLint("ClickableViewAccessibility")
class ScrollBounceEffect(private val adapter: RecyclerScrollAdapter, private val orientation: Int) :
    View.OnTouchListener {

    /**
     * NaN means no position has been seen since the last release, so the first move only records
     * where the finger is.
     */
    private var lastPos = Float.NaN

    init {
        adapter.view.overScrollMode = View.OVER_SCROLL_NEVER
        adapter.view.setOnTouchListener(this)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val vertical = orientation == 1
        val pos = if (vertical) event.y else event.x
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (lastPos.isNaN()) {
                    lastPos = pos
                    return false
                }
                val delta = pos - lastPos
                lastPos = pos
                // For example, a 30 px drag adds 10 px to the current offset.
                val offset = (if (vertical) v.translationY else v.translationX) + delta / 3f
                val pulling = offset > 0 && adapter.isInAbsoluteStart(vertical) ||
                    offset < 0 && adapter.isInAbsoluteEnd(vertical)
                val current = if (vertical) v.translationY else v.translationX
                // A shifted view that is no longer being pulled, such as after the finger
                // reverses, snaps to zero at once. Returning true only while pulling leaves normal
                // scrolling to the list.
                if (pulling || current != 0f) {
                    val next = if (pulling) offset else 0f
                    if (vertical) v.translationY = next else v.translationX = next
                    return pulling
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                lastPos = Float.NaN
                v.animate().translationX(0f).translationY(0f).setDuration(200).start()
            }
            else -> lastPos = pos
        }
        return false
    }
}
