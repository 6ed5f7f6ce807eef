package carousel

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Smooth scroller that stops with the target item centred in the list. [speed] stretches the
 * scroll time (3.5 scrolls three and a half times slower than the default); null keeps it. A
 * target past the list's last item is moved onto the last item.
 */
class CenterSmoothScroller(context: Context, val state: RecyclerView.State?, val speed: Float?) :
    LinearSmoothScroller(context) {

    override fun onStart() {
        super.onStart()
        state?.let { if (it.itemCount > 0 && targetPosition >= it.itemCount) targetPosition = it.itemCount - 1 }
    }

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
        (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        super.calculateSpeedPerPixel(displayMetrics) * (speed ?: 1f)
}
