/*
 * Draws one pianist-level choice as a tile whose background drawable, text colour and title follow
 * its level and checked state. The level comes from the first styleable attribute as an enum
 * ordinal. updateAppearance refreshes the tile, and the checked setter also calls it.
 */
package com.galmefen.piano.keyboard.selrovex.levelselect

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import app.ui.binding.PianistLevelBinding
import app.course3.LevelResources

class PianistLevelBtn(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val levelResources = LevelResources()

    @ColorRes
    private val selectedColor: Int
    @ColorRes
    private val unselectedColor: Int

    /**
     * Assigning this directly does not repaint; only updateAppearance or a change to checked
     * redraws the tile with the new level.
     */
    var pianistLevel: BaseCourseEntity.PianistLevel = BaseCourseEntity.PianistLevel.BEGINNER

    var checked = false
        set(value) {
            field = value
            updateAppearance(pianistLevel)
            invalidate()
        }

    val levelBtnView: View
    val levelName: TextView

    init {
        selectedColor = R.color.btn_text_selected
        unselectedColor = R.color.btn_text
        if (attrs != null) {
            val levelAttrs = context.theme.obtainStyledAttributes(
                    attrs, R.styleable.PianistLevelBtn, 0, 0)
            try {
                // The attribute is an ordinal into PianistLevel.values(); with no value it falls
                // back to 0, the first constant, and an ordinal past the last constant throws
                // ArrayIndexOutOfBoundsException.
                val index = levelAttrs.getInteger(0, 0)
                pianistLevel = BaseCourseEntity.PianistLevel.values()[index]
            } finally {
                // Placed in finally so the TypedArray is released even when the lookup throws.
                levelAttrs.recycle()
            }
        }
        // levelName and levelBtnView must be assigned before updateAppearance, which writes to
        // both.
        val binding = PianistLevelBinding.inflate(LayoutInflater.from(context), this)
        levelName = binding.levelName
        levelBtnView = binding.cell
        updateAppearance(pianistLevel)
    }

    @DrawableRes
    private fun selectedResId(): Int {
        // MASTER and EXPERT share the master artwork; the when has no else branch, so a new
        // PianistLevel constant breaks compilation until it is mapped here and in unselectedResId.
        return when (pianistLevel) {
            BaseCourseEntity.PianistLevel.BEGINNER -> R.drawable.piano_level_beginner_selected
            BaseCourseEntity.PianistLevel.INTERMEDIATE -> R.drawable.piano_level_intermediate_selected
            BaseCourseEntity.PianistLevel.ADVANCED -> R.drawable.piano_level_advanced_selected
            BaseCourseEntity.PianistLevel.MASTER, BaseCourseEntity.PianistLevel.EXPERT -> R.drawable.piano_level_master_selected
        }
    }

    @StringRes
    private fun titleResId(): Int {
        return levelResources.titleResId(pianistLevel)
    }

    @DrawableRes
    private fun unselectedResId(): Int {
        return when (pianistLevel) {
            BaseCourseEntity.PianistLevel.BEGINNER -> R.drawable.piano_level_beginner_unselected
            BaseCourseEntity.PianistLevel.INTERMEDIATE -> R.drawable.piano_level_intermediate_unselected
            BaseCourseEntity.PianistLevel.ADVANCED -> R.drawable.piano_level_advanced_unselected
            BaseCourseEntity.PianistLevel.MASTER, BaseCourseEntity.PianistLevel.EXPERT -> R.drawable.piano_level_master_unselected
        }
    }

    fun updateAppearance(pianistLevel: BaseCourseEntity.PianistLevel) {
        this.pianistLevel = pianistLevel
        // checked chooses between the selected and unselected resources; the colour fields hold
        // resource ids, which getColor resolves here.
        levelBtnView.background = resources.getDrawable(if (checked) selectedResId() else unselectedResId(), null)
        levelName.setTextColor(resources.getColor(if (checked) selectedColor else unselectedColor, null))
        levelName.text = context.getString(titleResId())
    }
}
