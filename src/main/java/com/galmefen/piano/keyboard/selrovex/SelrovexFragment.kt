/*
 * Hosts a screen with a top navigation bar child fragment and a level-select child fragment, and
 * updates the nav bar when a usage lock screen appears or goes away. onAttach logs an analytics
 * event and requires the host context to implement SongbookHost, which stays in listener until
 * onDestroy. onViewCreated creates the level-select fragment, reuses or adds the nav bar, and
 * filters the manager by the pianist's current level. showLevelSelect, openHome and showIapScreen
 * are reached through the SelrovexParent and IapScreenListener interfaces, and rely on state set
 * up in those lifecycle steps.
 */
package com.galmefen.piano.keyboard.selrovex

import com.galmefen.piano.keyboard.PAApp

import app.dispatch.ActionCallback
import actions.SongbookResumeAction
import analytics.AnalyticsLogger
import android.content.Context
import android.os.Bundle
import android.view.View
import callbacks.SongbookRefresh
import listeners.IapScreenListener
import app.util.ViewUtils
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.common.PABaseFragment
import com.galmefen.piano.keyboard.common.topnavbar.TopNavBarFragment
import com.galmefen.piano.keyboard.databinding.FragmentSelrovexBinding
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.selrovex.levelselect.LevelSelectViewFragment
import com.galmefen.piano.keyboard.usage.UsageLockScreenFragment
import analytics.AnalyticsEvent
import logging.AppLogger
import lessons.flow.TopNavBarClickListener
import navigation.SongbookHost
import app.course3.SelrovexParent
import selrovex.SelrovexDependencies

class SelrovexFragment : PABaseFragment(R.layout.fragment_selrovex), SongbookRefresh, IapScreenListener, SelrovexParent, UsageLockScreenFragment.IUsageLockScreen {
    
    // di
    val dependencies = SelrovexDependencies().apply {
        val component = PAApp.component
        iapManager = component.iapManagerProvider.get()
        selrovexManager = component.selrovexManagerProvider.get()
    }
    
    // views
    private val binding by FragmentViewUtils.viewBinding(this, FragmentSelrovexBinding::bind)

    /**
     * Both child references stay null until onViewCreated sets them.
     */
    var topNavBarFragment: TopNavBarFragment? = null
    var levelSelectFragment: LevelSelectViewFragment? = null
    
    var listener: SongbookHost? = null
    
    // companion
    companion object {
        const val TAB_POSITION_DEFAULT = 0
    }

    // UsageLockScreenFragment.IUsageLockScreen
    override fun onLockScreenPresented() {

        // Does nothing before the nav bar exists; if the nav bar has no view yet, the new action
        // is stored but not run.
        topNavBarFragment?.let { navBar ->
            navBar.viewAction = TopNavBarClickListener(navBar, true, 1)
            navBar.view?.let { navBar.viewAction?.invoke(it) }
        }
    }

    override fun onLockScreenRemoved() {

        topNavBarFragment?.let { navBar ->
            navBar.viewAction = TopNavBarClickListener(navBar, false, 1)
            navBar.view?.let { navBar.viewAction?.invoke(it) }
        }
        // Only removal also reports a lock status change; presentation does not.
        onLockStatusChanged()
    }

    // SelrovexParent
    override fun showLevelSelect() {
        // Returns when onViewCreated has not run yet (null) or the fragment is already added, so
        // repeated calls never add it twice.
        val fragment = levelSelectFragment?.takeUnless { it.isAdded } ?: return
        fragment.selrovexFragment = this
        // The transaction is put on the back stack, so Back pops the level select off again.
        childFragmentManager.beginTransaction()
            .add(R.id.selrovex_lock_screen_container, fragment, null)
            .addToBackStack(null)
            .commit()
    }

    // Lifecycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        
        AnalyticsLogger.log(AnalyticsEvent("selroVexEnter", 23))
        try {
            // A host that is not a SongbookHost fails at once with a message naming the activity.
            listener = context as SongbookHost
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement ${SongbookHost::class.simpleName}")
        }
    }

    override fun onDestroy() {
        // Cleared here so that openHome does nothing after destruction.
        listener = null
        
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Skipped when there is no view; otherwise the action waits until just before the next
        // draw.
        view?.let { ViewUtils.runBeforeNextDraw(it, SongbookResumeAction(this, 27)) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh instance is made on each view creation and replaces any earlier reference.
        levelSelectFragment = LevelSelectViewFragment()
        // After recreation the child manager may already hold a restored nav bar, which is reused
        // instead of adding a second one; the callback is reassigned in both cases.
        val existing = childFragmentManager.findFragmentById(R.id.topNavBarContainer) as? TopNavBarFragment
        topNavBarFragment = (existing ?: TopNavBarFragment()).apply {
            viewCreatedCallback = ActionCallback(13, this, this@SelrovexFragment)
        }

        // Only a newly created nav bar is added, and a failure while adding or committing is
        // logged, not rethrown.
        if (existing == null) childFragmentManager.beginTransaction().apply {
            try {
                add(R.id.topNavBarContainer, topNavBarFragment!!, null)
                commit()
            } catch (e: Exception) {
                AppLogger.instance.error(e)
            }
        }

        (activity as? PABaseActivity)?.showIapCompletePopupIfNeeded(activity?.intent)

        val selrovexManager = dependencies.selrovexManager
        // The filter is re-applied with the current level each time the view is created.
        selrovexManager.filterByLevel(selrovexManager.currentPianistLevel())
    }

    override fun onRefresh() {

        // do nothing
    }

    override fun openHome() {
        listener?.toggleDrawer()
    }

    override fun showIapScreen() {
        // Runs only while the fragment is attached to an activity.
        activity?.let {
            val event = IapConfigParams.IapAction.UPGRADE_CLICKED
            val origin = BIManager.IapContext.TOP_BAR_SELROVEX.value
            AppLogger.instance.debug("event: $event from: $it")
            dependencies.iapManager.showIapScreen(it, origin, event)
        }
    }
}
