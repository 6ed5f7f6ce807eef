package com.galmefen.piano.keyboard.utils.ui.lineardrawerlayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import androidx.core.view.GravityCompat

/**
 * Home's drawer layout: the AndroidX drawer with a listener list the host fills directly
 * ([drawerListeners]), the drawer lookup by gravity and the window insets it was last given.
 */
open class DrawerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.drawerlayout.widget.DrawerLayout(context, attrs, defStyleAttr) {

    /** A drawer listener of this layout; every event is passed to each listener of [drawerListeners]. */
    interface DrawerListener : androidx.drawerlayout.widget.DrawerLayout.DrawerListener

    /** Created by the first host that adds a listener. */
    var drawerListeners: MutableList<DrawerListener>? = null

    @JvmField
    var lastInsets: WindowInsets? = null

    @JvmField
    var hasTopInset: Boolean = false

    init {
        addDrawerListener(object : androidx.drawerlayout.widget.DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                drawerListeners?.toList()?.forEach { it.onDrawerSlide(drawerView, slideOffset) }
            }

            override fun onDrawerOpened(drawerView: View) {
                drawerListeners?.toList()?.forEach { it.onDrawerOpened(drawerView) }
            }

            override fun onDrawerClosed(drawerView: View) {
                drawerListeners?.toList()?.forEach { it.onDrawerClosed(drawerView) }
            }

            override fun onDrawerStateChanged(newState: Int) {
                drawerListeners?.toList()?.forEach { it.onDrawerStateChanged(newState) }
            }
        })
    }

    /**
     * The child whose absolute horizontal gravity matches [gravity] (START and END resolved
     * against the layout direction), or null.
     */
    fun findDrawerWithGravity(gravity: Int): View? {
        val horizontalGravity =
            GravityCompat.getAbsoluteGravity(gravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childGravity = (child.layoutParams as LayoutParams).gravity
            val childAbsGravity =
                GravityCompat.getAbsoluteGravity(childGravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
            if (childAbsGravity == horizontalGravity) {
                return child
            }
        }
        return null
    }

    companion object {
        @JvmField
        val LAYOUT_ATTRS = intArrayOf(android.R.attr.layout_gravity)

        /** Whether any part of [drawer], a child of a drawer layout, is on screen. */
        fun isDrawerVisible(drawer: View): Boolean =
            (drawer.parent as androidx.drawerlayout.widget.DrawerLayout).isDrawerVisible(drawer)

        fun gravityToString(gravity: Int): String = when {
            gravity and Gravity.LEFT == Gravity.LEFT -> "LEFT"
            gravity and Gravity.RIGHT == Gravity.RIGHT -> "RIGHT"
            else -> Integer.toHexString(gravity)
        }
    }
}
