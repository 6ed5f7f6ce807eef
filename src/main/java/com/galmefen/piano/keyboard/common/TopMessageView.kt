/*
 * Top-of-screen message overlay that stacks a full-width scrim under an inflated message layout
 * themed by the current Style. The constructor builds both children once with default sizing.
 * showMessage rebuilds them only when the style changes or a nonzero scrim height is passed, then
 * fills in the icon and text. Each rebuild leaves the message invisible and the scrim at alpha
 * zero, so nothing shows until setMessageVisible(true) fades the scrim in and slides the message
 * down. The message height and theme both follow style, which is why style is assigned before any
 * rebuild.
 */
package com.galmefen.piano.keyboard.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.Visibility
import app.util.ViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import databinding.TaskTextMessageBinding
import app.util.CommonUtils

/**
 * A message view that appears at the top of the screen, with an optional
 * icon and a scrim behind it.
 */
@SuppressLint("UseCompatLoadingForDrawables")
class TopMessageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0, 0) {

    companion object {

        /**
         * A question has its own drawable; null and every other icon fall back to the last
         * resource. (The first commit also mapped icons of another version of TextEvent.Icon.)
         */
        fun getIconResource(icon: TextEvent.Icon?): Int {
            return when (icon) {
                TextEvent.Icon.QUESTION -> 2131231149
                else -> 2131231304
            }
        }

        /**
         * A scrim height of 0 means the scrim fills the view's height instead of taking a fixed
         * size.
         */
        const val UNSET_VALUE = 0

    }

    /**
     * Assigning this directly does not rebuild the views; only showMessage and initViews apply it.
     */
    var style = Style.STATIC_STAFF_TASK
    private lateinit var msgTextView: TextView
    private lateinit var iconView: ImageView
    private lateinit var scrimView: View


    private lateinit var messageView: ConstraintLayout
    /**
     * Declared before the init block, so it already holds its value when the constructor's
     * initViews applies it as the message's top margin.
     */
    private val topMargin = resources.getDimensionPixelSize(2131165518)

    init {
        initViews(context, null, null)
    }

    private val messageHeight: Int
        get() = when (style) {
            Style.KEYBOARD_TASK -> resources.getDimensionPixelSize(2131165686)
            Style.STATIC_STAFF_TASK -> resources.getDimensionPixelSize(2131166672)
            Style.MIDI_CONNECTION -> resources.getDimensionPixelSize(2131166311)
        }


    fun showMessage(msg: String?, icon: TextEvent.Icon, style: Style,
                    scrimHeight: Int,
                    keyboardHeight: Float?) {

        // With the same style and scrimHeight 0 the existing views are reused and keyboardHeight
        // is ignored, for example on a second KEYBOARD_TASK call with scrimHeight 0.
        if (this.style != style || scrimHeight != UNSET_VALUE) {
            this.style = style
            initViews(context, scrimHeight, keyboardHeight)
        }

        // With Icon.NONE the icon view keeps whatever drawable it had before.
        if (icon != TextEvent.Icon.NONE) {
            if (style == Style.KEYBOARD_TASK) {
                // For the keyboard style the icon is placed in the R.id.icon layer of a tinted
                // layered background instead of being shown on its own.
                val iconDrawable = resources.getDrawable(2131231165,
                        null) as LayerDrawable
                iconDrawable.setTint(resources.getColor(2131100586,
                        null))
                val drawableIcon = resources.getDrawable(getIconResource(icon), null)
                iconDrawable.setDrawableByLayerId(R.id.icon, drawableIcon)
                iconView.setImageDrawable(iconDrawable)

            } else {
                iconView.setImageDrawable(resources.getDrawable(getIconResource(icon), null))
            }
        }

        msg?.let { finalMsg ->
            msgTextView.text = finalMsg
        }
    }

    fun initViews(context: Context?, scrimHeight: Int?,
                  keyboardHeight: Float?) {
        // Removing all children drops the old scrim and message, so the fields reassigned below
        // refer only to the new pair.
        removeAllViews()
        fitsSystemWindows = true

        val frameLayout = View(context)

        // the scrim fills the view unless a height is given
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                if (scrimHeight == null || scrimHeight == UNSET_VALUE) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    scrimHeight
                })

        frameLayout.apply {
            layoutParams = params
            setBackgroundColor(resources.getColor(2131100561,
                    null))
            alpha = 0f
        }
        scrimView = frameLayout
        addView(frameLayout)

        val binding = TaskTextMessageBinding.inflate(
                LayoutInflater.from(ContextThemeWrapper(context, style.msgThemeRes)))
        val rootView = binding.root

        rootView.id = View.generateViewId()

        // The inflated root has no parent, so its size, centering and top margin are set here, and
        // its height comes from messageHeight for the current style.
        val contentViewParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, messageHeight)

        contentViewParams.apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setMargins(0,
                    topMargin,
                    0,
                    0)
        }

        rootView.layoutParams = contentViewParams

        // messageHeight/2 uses integer division. For example, keyboardHeight 800, ViewUtils.playServicesAvailable 100 and
        // messageHeight 121 give y = 800 - 100 - 60 = 640, which overrides the margin position.
        keyboardHeight?.let { keyboardHeight ->
            val posAfter = keyboardHeight - ViewUtils.screenTop(this) - messageHeight/2
            rootView.y = posAfter
        }


        msgTextView = binding.taskTextMessageText
        iconView = binding.taskTextMessageIcon

        rootView.apply {
            visibility = View.INVISIBLE
        }

        messageView = rootView
        this.addView(rootView)

    }

    fun setMessageVisible(show: Boolean) {
        // halfTransparentBlack is the scrim's target alpha and unSet its starting alpha, so
        // showing fades from 0 to 1 and hiding from 1 to 0 over 500 ms.
        val halfTransparentBlack = if (show) 1f else 0f
        val unSet = if (show) 0f else 1f
        // KEYBOARD_TASK gets no fade and no slide: its scrim stays at alpha 0 and the message only
        // switches visibility.
        if (style != Style.KEYBOARD_TASK) {
            CommonUtils.animateAlpha(scrimView, unSet, halfTransparentBlack, 500L, null)

            val transition = Slide()
            transition.mode = if (show) androidx.transition.Visibility.MODE_IN else androidx.transition.Visibility.MODE_OUT
            transition.slideEdge = Gravity.TOP
            transition.duration = 500
            transition.addTarget(messageView)
            // The delayed transition must begin before the visibility change below so that Slide
            // captures it.
            TransitionManager.beginDelayedTransition(this, transition)
        }
        // Hiding uses GONE rather than INVISIBLE, so the hidden message takes no layout space.
        messageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Styles of the top message, each with its own message theme.
     */
    enum class Style(val msgThemeRes: Int) {
        MIDI_CONNECTION(2132017629),
        KEYBOARD_TASK(2132017628),
        STATIC_STAFF_TASK(2132017630)
    }
}
