package carousel

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacing] pixels between neighbouring items: half of it on each side of every item, along
 * the list's orientation.
 */
class SpacingDecoration(var spacing: Int = 0) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = spacing / 2
        val lm = parent.layoutManager
        if (lm is LinearLayoutManager && lm.orientation == RecyclerView.HORIZONTAL) {
            outRect.set(half, 0, spacing - half, 0)
        } else {
            outRect.set(0, half, 0, spacing - half)
        }
    }
}
