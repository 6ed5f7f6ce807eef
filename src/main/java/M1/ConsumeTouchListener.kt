package M1

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Consumes every touch of the view it is set on; kind 1 keeps the user from dragging the staff's
 * scroll view, which only the playback clock moves.
 */
class ConsumeTouchListener(private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = true
}
