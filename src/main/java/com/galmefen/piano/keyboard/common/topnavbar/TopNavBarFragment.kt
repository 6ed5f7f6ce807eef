package com.galmefen.piano.keyboard.common.topnavbar

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.map
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionSet
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import app.course3.LevelResources
import app.dispatch.ActionCallback
import app.course3.SelrovexParent
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC
import listeners.IapScreenListener
import reporting.BiReportResult

/**
 * The bar on top of the course screens: a menu (drawer) button, back and close buttons, a title,
 * and the upgrade and pianist-level buttons of its category. The host shapes it once the view
 * exists, through [viewCreatedCallback] (given the bar's view) or [navigationAction]; a state
 * change that comes while the bar has no view is kept in [viewAction] and applied when it has one.
 */
class TopNavBarFragment : Fragment(R.layout.fragment_top_nav_bar) {

    /** What the bar reads from the app. */
    class Dependencies {
        val settings: GlobalSettings = PAApp.component.globalSettingsProvider.get()
    }

    val dependencies by lazy { Dependencies() }

    lateinit var binding: TopNavBarBinding

    var viewCreatedCallback: ((View) -> Any?)? = null
    var navigationAction: Runnable? = null
    var viewAction: ((View) -> Unit)? = null

    var backListener: BiReportResult? = null
    var menuDelegate: IapScreenListener? = null
    var iapDelegate: IapScreenListener? = null
    /** The songbook that opens its level selection when the level button is clicked. */
    var levelDelegate: SelrovexParent? = null

    /** The screen the bar belongs to; its upgrade and level buttons show only for it. */
    var category: HomeSideMenuFragmentVC.Categories? = null
    private var iapVisible = false
    private var locked = false

    /** The title slides in from the top and out to it as the screen below scrolls. */
    val slideTransitionSet: TransitionSet
        get() = TransitionSet().addTransition(Slide(Gravity.TOP)).addTransition(Fade(Fade.IN)).setDuration(200L)
    val slideOutTransitionSet: TransitionSet
        get() = TransitionSet().addTransition(Slide(Gravity.TOP)).addTransition(Fade(Fade.OUT)).setDuration(200L)
    val fadeSlideTransitionSet: TransitionSet
        get() = TransitionSet().addTransition(Fade(Fade.IN)).addTransition(Slide(Gravity.TOP)).setDuration(300L)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = TopNavBarBinding.bind(view)
        binding.menuButton.setOnClickListener { menuDelegate?.openHome() }
        binding.iapButton.setOnClickListener { iapDelegate?.showIapScreen() }
        binding.backButton.setOnClickListener {
            backListener?.navigateBack() ?: activity?.onBackPressedDispatcher?.onBackPressed()
        }
        binding.closeButton.setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        resetButtons(view)
        // A screen that handles back gets the back button from the start.
        setupBackButton(view, false)
        viewCreatedCallback?.invoke(view)
        navigationAction?.run()
        viewAction?.invoke(view)
        // The upgrade button shows while the user is not premium.
        PAApp.component.iapManagerProvider.get().isPremiumLive.map { !it }.observe(viewLifecycleOwner, ActionCallback(1, this, view)::invoke)
        backListener?.onReady()
    }

    fun setLabel(label: String?) {
        binding.title.text = label
    }

    fun setupMenuButton(view: View, visible: Boolean, label: String?) {
        binding.menuButton.visibility = if (visible) View.VISIBLE else View.GONE
        binding.menuLabel.text = label
        binding.menuLabel.visibility = if (visible && label != null) View.VISIBLE else View.GONE
    }

    fun setupBackButton(view: View, visible: Boolean) {
        binding.backButton.visibility = if (visible || backListener != null) View.VISIBLE else View.GONE
    }

    fun setupCloseButton(view: View, visible: Boolean) {
        binding.closeButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Hides the category buttons: upgrade and pianist level. */
    fun resetButtons(view: View) {
        binding.iapButton.visibility = View.GONE
        binding.levelButton.visibility = View.GONE
    }

    /** Makes the bar the given screen's bar; [locked] tells that its lock screen is up. */
    fun setupCategory(view: View, category: HomeSideMenuFragmentVC.Categories, locked: Boolean) {
        this.category = category
        this.locked = locked
        binding.title.text = getString(
            if (category == HomeSideMenuFragmentVC.Categories.SELROVEX) R.string.top_nav_bar_selrovex
            else R.string.top_nav_bar_academy
        )
        showIapButton()
    }

    /** Shows the upgrade button (with [text]) when [visible] and the bar is [category]'s. */
    fun setupIapButton(view: View, category: HomeSideMenuFragmentVC.Categories, visible: Boolean, text: String) {
        if (category != this.category) return
        iapVisible = visible
        binding.iapButton.text = text
        showIapButton()
    }

    /** While the lock screen of [category] is up ([iapMode]) the lock screen offers the upgrade, not the bar. */
    fun updateIapVisibility(view: View, category: HomeSideMenuFragmentVC.Categories, iapMode: Boolean) {
        if (category != this.category) return
        locked = iapMode
        showIapButton()
    }

    /** The pianist level button shows on the songbook's bar, but not under its lock screen. */
    fun bindPianistLevel(view: View, iapMode: Boolean) {
        binding.levelButton.visibility =
            if (category == HomeSideMenuFragmentVC.Categories.SELROVEX && !iapMode) View.VISIBLE else View.GONE
    }

    /** Shows the level button with [level] (the chosen pianist level when null); its click runs [levelDelegate]. */
    fun setupLevelButton(view: View, level: BaseCourseEntity.PianistLevel? = null) {
        val shown = level ?: PAApp.component.selrovexManagerProvider.get().currentPianistLevel()
        binding.levelButton.setText(LevelResources().titleResId(shown))
        binding.levelButton.setOnClickListener { levelDelegate?.showLevelSelect() }
        bindPianistLevel(view, locked)
    }

    private fun showIapButton() {
        binding.iapButton.visibility = if (iapVisible && !locked) View.VISIBLE else View.GONE
    }
}
