package com.galmefen.piano.keyboard.tasks.quiz

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import quiz.IconResources

/**
 * An answer of the pop quiz: a round badge with the answer's number (which turns into the right /
 * wrong icon once answered) and the answer's text, on a rounded card ([shape]). [extra] holds
 * the answer sounds and icons.
 */
class QuizButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** The badge: the number's circle, the icon that replaces it, and the answer's text. */
    class StateIcon(val circleView: TextView, val view: ImageView, val extra: TextView)

    val extra = IconResources()

    val shape = GradientDrawable().apply {
        cornerRadius = 16f * resources.displayMetrics.density
        setColor(Color.parseColor("#FF263238"))
    }

    val stateIconImageView: StateIcon

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        background = shape
        isClickable = true
        val badgeSize = (32 * resources.displayMetrics.density).toInt()
        val badge = FrameLayout(context)
        val circle = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor("#FF4F8EF7"))
            }
        }
        val icon = ImageView(context).apply { visibility = INVISIBLE }
        badge.addView(circle, FrameLayout.LayoutParams(badgeSize, badgeSize))
        badge.addView(icon, FrameLayout.LayoutParams(badgeSize, badgeSize))
        addView(badge, LayoutParams(badgeSize, badgeSize))
        val text = TextView(context).apply {
            setTextColor(Color.WHITE)
            setPadding(padding, 0, 0, 0)
        }
        addView(text, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        stateIconImageView = StateIcon(circle, icon, text)
    }

    fun setQuizButtonText(text: CharSequence) {
        stateIconImageView.extra.text = text
    }

    fun setQuizButtonCircleText(text: CharSequence) {
        stateIconImageView.circleView.text = text
    }
}
