package com.galmefen.piano.keyboard.utils.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import layout.SmoothScrollerLayoutManager

/**
 * RecyclerView with faded edges. The far edge fades only while the list was cut at
 * [setLastAvailableIndex], to show that more items follow the last available one.
 */
class FadingEdgeRecycler @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle) {

    var lastAvailableIndex = -1
        private set

    /** The state of the last layout of a [SmoothScrollerLayoutManager], or null. */
    val recyclerState: State?
        get() = (layoutManager as? SmoothScrollerLayoutManager)?.lastState

    fun setLastAvailableIndex(index: Int) {
        lastAvailableIndex = index
        invalidate()
    }

    override fun getRightFadingEdgeStrength(): Float =
        if (lastAvailableIndex > 0) super.getRightFadingEdgeStrength() else 0f

    override fun getBottomFadingEdgeStrength(): Float =
        if (lastAvailableIndex > 0) super.getBottomFadingEdgeStrength() else 0f
}
