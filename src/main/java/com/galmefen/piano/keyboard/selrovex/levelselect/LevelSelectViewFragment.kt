/*
 * Shows the pianist-level picker over a blurred copy of a bitmap the host supplies. A level click
 * unchecks every button and checks the one with the clicked id. It then saves that button's level
 * in userDefaults, asks the manager to filter by the current level, logs an event and refreshes
 * the parent's top bar. The background is only used if it is set before onViewCreated, and
 * selrovexFragment is cleared in onDestroy.
 */
package com.galmefen.piano.keyboard.selrovex.levelselect

import com.galmefen.piano.keyboard.PAApp

import analytics.AnalyticsLogger
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseFragment
import com.galmefen.piano.keyboard.databinding.FragmentPianistLevelSelectionBinding
import com.galmefen.piano.keyboard.selrovex.SelrovexFragment
import analytics.AnalyticsEvent
import com.galmefen.piano.keyboard.selrovex.levelselect.LevelSelectController
import app.course3.SelrovexParent
import app.core.DisplayUtils

class LevelSelectViewFragment : PABaseFragment(R.layout.fragment_pianist_level_selection), View.OnClickListener {

    /**
     * Built when the fragment object is constructed, taking both collaborators from the app
     * component; the result of the final currentPianistLevel() call is discarded.
     */
    private val controller = LevelSelectController().apply {
        val component = PAApp.component
        selrovexManager = component.selrovexManagerProvider.get()
        userDefaults = component.userDefaultsProvider.get()
        // reads the current pianist level once when created
        selrovexManager.currentPianistLevel()
    }
    private val binding by FragmentViewUtils.viewBinding(this, FragmentPianistLevelSelectionBinding::bind)
    var selrovexFragment: SelrovexParent? = null
    var background: Bitmap? = null
    private var levelButtons: List<PianistLevelBtn>? = null

    override fun onClick(view: View?) {
        if (view == null) return
        // Identity check against the four registered buttons, so other views skip this block; the
        // inner match is by id, so every button that shares the clicked view's id ends up checked.
        if (levelButtons?.any { it === view } == true) {
            val viewId = view.id
            levelButtons?.forEach {
                // Each assignment goes through the button's checked setter, so the previous
                // selection is repainted as unselected.
                it.checked = false
                if (it.id == viewId) {
                    it.checked = true
                    val pianistLevel = it.pianistLevel
                    controller.userDefaults.selectedSelrovexPianistLevel = pianistLevel
                    val selrovexManager = controller.selrovexManager
                    // The level passed here is read back from the manager after the save above,
                    // not taken from the button directly.
                    selrovexManager.filterByLevel(selrovexManager.currentPianistLevel())
                    AnalyticsLogger.log(AnalyticsEvent("selroVexPianistLevelChanged", 24))
                    binding.labeledIcon.icon.visibility = View.GONE
                    binding.labeledIcon.label.visibility = View.VISIBLE
                    // lets the selrovex's top bar show the newly chosen level
                    selrovexFragment?.let { parent ->
                        val level = controller.selrovexManager.currentPianistLevel()
                        // Throws ClassCastException if the assigned parent is not a
                        // SelrovexFragment.
                        val fragment = parent as SelrovexFragment
                        val fragmentView = fragment.view
                        if (fragmentView != null) {
                            fragment.topNavBarFragment?.let { topNavBar ->
                                topNavBar.viewAction = { topNavBar.setupLevelButton(it, level) }
                                topNavBar.viewAction?.invoke(fragmentView)
                            }
                        }
                    }
                }
            }
        }

        // Runs after the level branch, not instead of it; the cast throws if the parent is some
        // other SelrovexParent.
        if (view.id == R.id.song_book_button) {
            (selrovexFragment as SelrovexFragment?)
                    ?.childFragmentManager?.popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsLogger.log(AnalyticsEvent("selroVexPianistLevelEnter", 25))
    }

    override fun onDestroy() {
        selrovexFragment = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Blurred at factor 0.08 only when both a bitmap and a context are present; otherwise the
        // view keeps its layout background.
        background?.let {
            context?.run {
                DisplayUtils.blur(this, it, 0.08f)
            }?.let { blurred ->
                view.background = BitmapDrawable(resources, blurred)
            }
        }

        binding.labeledIcon.root.setOnClickListener(this)
        binding.btn1.also {
            it.setOnClickListener(this)
        }
        binding.btn3.also {
            it.setOnClickListener(this)
        }
        binding.btn.also {
            it.setOnClickListener(this)
        }
        binding.btn2.also {
            it.setOnClickListener(this)
        }

        levelButtons = listOf(binding.btn1, binding.btn3, binding.btn, binding.btn2)
        // Only the first button whose level equals the manager's current level is checked; if none
        // matches, all stay unchecked.
        levelButtons?.firstOrNull { it.pianistLevel == controller.selrovexManager.currentPianistLevel() }?.checked =
            true
    }
}
