/*
 * Builds a selectable option row. It reads a title and an icon resource from its
 * InputSettingOptionView attributes and inflates its content into itself. It then wraps the
 * children in a PianistLevelBinding that shows that title and icon. The cell child serves as the
 * selection mark and is visible only while the cell itself is selected.
 */
package com.galmefen.piano.keyboard.settings

import androidx.appcompat.content.res.AppCompatResources
import androidx.viewbinding.ViewBindings
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.galmefen.piano.keyboard.R
import app.ui.binding.PianistLevelBinding

class InputSettingOptionView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    /**
     * Both defaults stay when the matching attribute is absent.
     */
    var title: String = ""
    var iconResId: Int = 2131231379
    val binding: PianistLevelBinding

    init {
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.InputSettingOptionView, 0, 0
        ).run {
            title = getString(1) ?: title
            iconResId = getResourceId(0, iconResId)
            recycle()
        }

        // The view is inflated without attaching and then added by hand. title and iconResId are
        // already read at this point, and bindViews relies on them.
        val view = LayoutInflater.from(context).inflate(2131558525, this, false)
        addView(view)
        binding = bindViews(context, view)
    }

    /** Shows the selection mark (cell) only while the option is selected. */
    fun refreshSelection() {
        binding.cell.visibility = if (binding.cell.isSelected) VISIBLE else INVISIBLE
    }

    private fun bindViews(context: Context, view: View): PianistLevelBinding {
        // id reported when a required child view is missing
        var missingId = R.id.cell
        return view.run {
            val cell: ImageView = ViewBindings.findChildViewById<View>(this, R.id.cell) as ImageView? ?: return@run null
            missingId = R.id.image_two
            // image_two must exist, but it is not kept in the binding.
            ViewBindings.findChildViewById<View>(this, R.id.image_two) as ImageView? ?: return@run null
            missingId = R.id.level
            val level: ImageView = ViewBindings.findChildViewById<View>(this, R.id.level) as ImageView? ?: return@run null
            missingId = R.id.title
            val titleView: TextView = ViewBindings.findChildViewById<View>(this, R.id.title) as TextView? ?: return@run null

            // The inflated root must itself be a FrameLayout, or the cast throws.
            PianistLevelBinding(this as FrameLayout, cell, level, titleView).also {
                titleView.text = title
                level.setImageDrawable(AppCompatResources.getDrawable(context, iconResId))
                cell.visibility = if (cell.isSelected) VISIBLE else INVISIBLE
            }
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
