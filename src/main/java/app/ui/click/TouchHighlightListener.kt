package app.ui.click

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Kind 1: a task card tilts a little while it is pressed and straightens when the touch ends; the
 * touch is not consumed, so the card's click still fires. The adapter clears the tilt when the card
 * is recycled.
 */
class TouchHighlightListener(
    private val holder: RecyclerView.ViewHolder,
    private val kind: Int,
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> holder.itemView.rotation = PRESSED_ROTATION
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> holder.itemView.rotation = 0.0f
        }
        return false
    }

    private companion object {
        const val PRESSED_ROTATION = -2.0f
    }
}
