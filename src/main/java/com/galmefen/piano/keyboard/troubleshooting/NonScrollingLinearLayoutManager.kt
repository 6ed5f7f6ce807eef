/*
 * A vertical, non-reversed linear layout whose two scroll checks both return false, so the list it
 * lays out cannot scroll in either direction.
 */
package com.galmefen.piano.keyboard.troubleshooting

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class NonScrollingLinearLayoutManager(
    view: RecyclerView,
    context: Context
): LinearLayoutManager(
    context,
    RecyclerView.VERTICAL,
    false
) {

    override fun canScrollVertically(): Boolean {
        return false
    }

    override fun canScrollHorizontally(): Boolean {
        return false
    }
}
