package app.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * A window insets listener that adjusts the margins of a view based on insets.
 * It applies a margin to either the right or left side based on the configured behavior.
 *
 * @param rightMarginOffset The offset to apply to the right margin.
 * @param leftMarginOffset The offset to apply to the left margin.
 * @param applyToRightSide If true, the offset is applied to the right margin; otherwise, to the left.
 */
internal class WindowInsetsMarginListener(
    private val rightMarginOffset: Int,
    private val leftMarginOffset: Int,
    private val applyToRightSide: Boolean,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        // Get the display cutout insets.
        val systemWindowInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
        // Throws ClassCastException if the view's layout params are not margin params.
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // Only the left cutout inset is read, even when the right margin is set. 75% of it is
        // added, truncated. Example: a 101px cutout adds 75px.
        val horizontalMargin = (systemWindowInsets.left * 0.75f).toInt()
        // Apply the margin to the appropriate side based on the configuration.
        if (applyToRightSide) {
            // Only one side is written, so the margin on the other side keeps whatever value it
            // already had.
            layoutParams.rightMargin = rightMarginOffset + horizontalMargin
        } else {
            layoutParams.leftMargin = leftMarginOffset + horizontalMargin
        }
        // Apply the updated layout parameters to the view.
        view.layoutParams = layoutParams
        // Consume the window insets.
        return WindowInsetsCompat.CONSUMED
    }
}
