/*
 * After each layout pass, this side menu layout manager runs and then clears
 * HomeSideMenuFragment's pendingAction, but only when the adapter holds enough items to cover the
 * span computed from R() and T().
 */
package com.galmefen.piano.keyboard.lessons.drawer

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import layout.SmoothScrollerLayoutManager

class HomeSideMenuLayoutManager(
    private val homeSideMenuFragment: HomeSideMenuFragment,
    context: Context
) : SmoothScrollerLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        val firstView = R()
        // For example, if R() gives NO_POSITION (-1) and T() gives 4, visibleItems is 5, so at
        // least six items are needed.
        if (firstView == RecyclerView.NO_POSITION || firstView == 0) {
            val lastVisibleItem = T()
            val visibleItems = lastVisibleItem - firstView
            if (homeSideMenuFragment.sideMenuAdapter.items.size >= visibleItems + 1) {
                homeSideMenuFragment.pendingAction?.invoke()
                // Clearing the action after invoking it means it runs once, not on every later
                // layout.
                homeSideMenuFragment.pendingAction = null
            }
        }
    }
}
