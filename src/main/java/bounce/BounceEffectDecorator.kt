package bounce

import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import overscroll.RecyclerViewScrollAdapter

/**
 * Over-scroll bounce: a drag past either end of the list moves the list itself (at a third of the
 * finger's travel), and on release it springs back. Orientation 0 is horizontal, anything else
 * vertical. It attaches itself to the adapter's view when built.
 */
class BounceEffectDecorator(val adapter: RecyclerViewScrollAdapter, val orientation: Int) : View.OnTouchListener {
    private var lastPos = 0f

    init {
        adapter.view?.setOnTouchListener(this)
    }

    private fun offset(v: View) = if (orientation == 0) v.translationX else v.translationY

    private fun setOffset(v: View, value: Float) {
        if (orientation == 0) v.translationX = value else v.translationY = value
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val pos = if (orientation == 0) event.rawX else event.rawY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastPos = pos
            MotionEvent.ACTION_MOVE -> {
                val delta = pos - lastPos
                lastPos = pos
                val offset = offset(v)
                val pullsStart = delta > 0 && adapter.isInAbsoluteStart(orientation)
                val pullsEnd = delta < 0 && adapter.isInAbsoluteEnd(orientation)
                if (offset != 0f || pullsStart || pullsEnd) {
                    var moved = offset + delta * DRAG_RATIO
                    // Dragging back never carries the list past its resting place.
                    if ((offset > 0f && moved < 0f) || (offset < 0f && moved > 0f)) moved = 0f
                    setOffset(v, moved)
                    return moved != 0f
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (offset(v) != 0f) {
                val anim = v.animate().setDuration(BOUNCE_BACK_MS).setInterpolator(DecelerateInterpolator())
                if (orientation == 0) anim.translationX(0f) else anim.translationY(0f)
                anim.start()
            }
        }
        return false
    }

    companion object {
        const val DRAG_RATIO = 1f / 3f
        const val BOUNCE_BACK_MS = 300L
    }
}
