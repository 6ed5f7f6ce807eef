/*
 * Builds the home side menu entries and tracks which one is selected, and publishes itself to
 * observers as LiveData of its own type. Each call to buildSecondaryItems creates new entries from
 * the current settings, user defaults, sign-in, IAP and selrovex state. The only state kept
 * between calls is activity and selectedIndex. selectItem changes selectedIndex, and refreshItems
 * then posts the view model so that observers rebuild from it.
 */
package app.home.drawer

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.course.CourseManager
import app.core.DisplayUtils
import app.iap.IapManager
import app.launcher.Launcher
import app.selrovex.SelrovexManager
import app.tasks.ContinuationHandler
import logging.AppLogger
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.bi.BIManager.IapContext
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.extensions.StoreLink
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.SecondaryItemId
import com.galmefen.piano.keyboard.home.drawer.SideMenuItem
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType

class HomeSideMenuViewModel(
    val settings: GlobalSettings,
    val userDefaults: UserDefaults,
    val context: PAApp,
    private val selrovexManager: SelrovexManager,
    val iapManager: IapManager,
    val parseManager: ParseManager,
    private val courseManager: CourseManager,
    private val launcher: Launcher
) : MutableLiveData<HomeSideMenuViewModel>() {
    /**
     * Set from outside; logout notifies it only when it is non-null.
     */
    var activity: PABaseActivity? = null
    /**
     * Position in the combined list from buildSecondaryItems, with lessons at 0; each build marks
     * the entry here as SELECTED.
     */
    var selectedIndex = 0

    /**
     * Kotlin runs initializers in declaration order, so activity and selectedIndex are already set
     * here, but initialSelection below is not; the first value is posted from the constructor.
     */
    init {
        refreshItems()
    }

    /**
     * Holds the single value 1, the selrovex position; let discards the primaries that it builds.
     */
    @JvmField
    val initialSelection = buildPrimaryItems().let { arrayOf(1) }

    /**
     * Lessons is always NORMAL and hidden, because shouldShowItem gives false for it. The
     * premium-lock result passed to selrovex lands in showBadge, the fifth constructor parameter.
     */
    private fun buildPrimaryItems() = arrayOf(
        SideMenuEntry(
            SideMenuItem.Type.PRIMARY,
            R.string.lessons,
            R.drawable.ic_nav_basics,
            stateFor( R.string.lessons )
        ).apply { visible = shouldShowItem(this) },

        SideMenuEntry(
            SideMenuItem.Type.PRIMARY,
            R.string.title_selrovex,
            R.drawable.ic_nav_selrovex,
            stateFor( R.string.title_selrovex),
            isSelrovexPremiumLocked( R.string.title_selrovex)
        ).apply { visible = shouldShowItem(this) },
    )

    /**
     * Indices are positional: the primaries come first (lessons 0, selrovex 1), then settings,
     * help, share, optional community, and logout always last.
     */
    fun buildSecondaryItems(): ArrayList<SideMenuEntry> {
        val items = ArrayList<SideMenuEntry>()
        items.clear()
        items.addAll(buildPrimaryItems())

        // Settings, help and share are always NORMAL, because stateFor has no case for their
        // titles.
        val secondaryEntries = arrayListOf(
            SideMenuEntry(
                SideMenuItem.Type.SECONDARY,
                R.string.title_activity_settings,
                R.drawable.ic_nav_settings,
                stateFor( R.string.title_activity_settings),
                id = SecondaryItemId.SETTINGS
            ).apply {
                showInputWarning = shouldShowInputWarning()
            },

            SideMenuEntry(
                SideMenuItem.Type.SECONDARY,
                R.string.help_and_info,
                R.drawable.ic_nav_help,
                stateFor( R.string.help_and_info),
                id = SecondaryItemId.HELP_AND_INFO
            ),

            SideMenuEntry(
                type = SideMenuItem.Type.SECONDARY,
                titleRes = R.string.title_share,
                iconRes = R.drawable.ic_nav_share,
                state = stateFor( R.string.title_share),
                id = SecondaryItemId.SHARE
            )
        )

        // With community enabled, logout moves from index 5 to 6. The title changes once
        // didSeeCommunity is set, but the state is always looked up by title_section2, which
        // stateFor maps to NORMAL.
        if (settings.supportCommunity) {
            secondaryEntries.add(SideMenuEntry(
                SideMenuItem.Type.SECONDARY,
                if (!userDefaults.didSeeCommunity) R.string.title_section2
                else R.string.title_section1,
                R.drawable.ic_nav_community,
                stateFor( R.string.title_section2),
                id = SecondaryItemId.COMMUNITY
            ).apply { visible = shouldShowItem(this) }
            )
        }

        // Appended last so it stays at the end whether or not community was added; it is DISABLED
        // unless the user is signed in.
        secondaryEntries.add(
            SideMenuEntry(
                SideMenuItem.Type.SECONDARY,
                R.string.logout,
                R.drawable.ic_nav_logout,
                stateFor( R.string.logout),
                id = SecondaryItemId.LOGOUT
            )
        )

        items.addAll(secondaryEntries)

        // Only the entry at selectedIndex is marked; an index past the end marks nothing.
        items.indices.forEach { i ->
            if (i == selectedIndex) items[i].state = SideMenuItem.State.SELECTED
            // The results of these two checks are not stored
            if (items[i].type == SideMenuItem.Type.PRIMARY) {
                shouldShowItem(items[i])
            }
            if (items[i].titleRes == R.string.title_activity_settings) {
                shouldShowInputWarning()
            }
        }

        return items
    }

    /**
     * A null attached text becomes empty, so the result then starts with a space. The when is on a
     * constant, so without shareButtonURL the fallback is always the store details URL with the
     * package name appended.
     */
    fun buildShareText() = buildString {
        append(settings.shareButtonAttachedText ?: "")
        append(" ")
        append(
            settings.shareButtonURL ?: (when (StoreLink.Endpoint.GENERAL) {
                StoreLink.Endpoint.GENERAL -> "https://play.google.com/store/apps/details?id="
                StoreLink.Endpoint.ACCOUNT_SUBSCRIPTIONS -> "https://play.google.com/store/account/subscriptions?id="
            } + context.packageName)
        )
    }

    /**
     * Only selrovex and community can become visible; lessons, the other secondaries and any
     * unknown title give false.
     */
    private fun shouldShowItem(item: SideMenuEntry) = when (item.type) {
        SideMenuItem.Type.PRIMARY -> {
            when (item.titleRes) {
                // Once the selrovex has been presented, this stays false.
                R.string.title_selrovex ->
                    !item.isDisabled && !userDefaults.wasSelrovexPresented
                R.string.tutor ->
                    true
                else -> false
            }
        }

        SideMenuItem.Type.SECONDARY -> {
            when (item.id) {
                // Community shows only while shouldPresentCommunityPromotion is true.
                SecondaryItemId.COMMUNITY -> userDefaults.shouldPresentCommunityPromotion
                else -> false
            }
        }
    }

    /**
     * && binds tighter than ||, so this is true when no input source is set, or when the source is
     * ACOUSTIC and no wired headset is connected; ACOUSTIC with a headset, or any other type,
     * gives false.
     */
    private fun shouldShowInputWarning() =
        userDefaults.inputSourceType == null || // Not set yet
                userDefaults.inputSourceType == InputSourceType.ACOUSTIC &&
                !DisplayUtils.isWiredHeadsetConnected(context)

    /**
     * Unknown view ids fall back to lessons. The position comes from a fresh build, so lessons
     * gives 0 and selrovex gives 1; a missing title makes find return null and indexOf(null)
     * return -1.
     */
    fun findItemPosition(viewId: Int) = buildSecondaryItems().let {
        val findId = when (viewId) {
            R.id.radio_lesson -> R.string.lessons
            R.id.radio_selrovex -> R.string.title_selrovex
            else -> R.string.lessons
        }
        it.indexOf(it.find { it.titleRes == findId })
    }

    /**
     * Selrovex is DISABLED until selrovexManager shows it after lessons, tutor is always DISABLED,
     * and logout is DISABLED while the user is not signed in; every other title is NORMAL.
     */
    private fun stateFor(itemId: Int) = when (itemId) {
        R.string.lessons -> SideMenuItem.State.NORMAL
        R.string.title_selrovex -> {
            if (selrovexManager.isShownAfterLessons()) {
                SideMenuItem.State.NORMAL
            }
            else SideMenuItem.State.DISABLED
        }
        R.string.tutor ->
            SideMenuItem.State.DISABLED
        R.string.logout -> {
            if (parseManager.isSignedIn()) {
                SideMenuItem.State.NORMAL
            }
            else {
                SideMenuItem.State.DISABLED
            }
        } else -> {
            SideMenuItem.State.NORMAL
        }
    }

    /**
     * Locked only when all three hold: selrovex is premium-only, the user is not premium, and IAP
     * is not disabled.
     */
    private fun isSelrovexPremiumLocked(itemId: Int) = when (itemId) {
        R.string.title_selrovex ->
            selrovexManager.settings.selrovexPremiumOnly &&
                    !iapManager.isPremium() && !iapManager.settings.iapDisabled

        R.string.tutor ->
            false

        else ->
            false
    }

    /**
     * onLogoutStart runs before either logout begins. Either result is continued by a
     * ContinuationHandler that is given this view model and 3.
     */
    fun logout(isSetupRequested: Boolean) {
        activity?.onLogoutStart()
        (if (isSetupRequested) {
            parseManager.setupAppAfterParseLogout(courseManager, launcher, context)
        } else {
            parseManager.logout(courseManager, launcher, context)
        }).continueWith(ContinuationHandler(this, 3))
    }

    /**
     * Recomputes state for each entry not marked SELECTED, visibility for the primaries and the
     * warning for settings. postValue then delivers this view model to observers on the main
     * thread, whichever thread calls it.
     */
    fun refreshItems() {
        for (item in buildSecondaryItems()) {
            val selected = item.state == SideMenuItem.State.SELECTED
            val itemResource = item.titleRes
            if (!selected) item.state = stateFor(itemResource)
            if (item.type == SideMenuItem.Type.PRIMARY) {
                item.visible = shouldShowItem(item)
            }
            if (itemResource == R.string.title_activity_settings) {
                item.showInputWarning = shouldShowInputWarning()
            }
        }
        postValue(this)
    }

    /**
     * Returns the previous index on selection, -2 when the selrovex stays hidden, or -1 for index
     * -1 or a non-NORMAL item.
     */
    fun selectItem(activity: Activity?, index: Int): Int {
        // index must lie within the built list or the lookup throws. Trace: with selectedIndex 0,
        // index 0 returns -1 because that entry comes back SELECTED, while index 1 with selrovex
        // NORMAL returns 0 and moves selectedIndex to 1.
        var oldIndex = -1
        if (index != -1) {
            val item = buildSecondaryItems()[index]

            // If it should be shown but it's locked, intercepts click if tapped and shows IAP info
            var bSelrovexWillBeHidden = false
            // The IAP screen opens only for an entry that is not DISABLED and a non-null activity;
            // the flag is set only if the screen opens and selrovexManager still reports selrovex
            // as not visible.
            if (isSelrovexPremiumLocked(item.titleRes)) {
                if (!item.isDisabled) {
                    if (activity != null) {
                        if (iapManager.showIapScreen(activity, IapContext.SIDE_MENU.value, IapConfigParams.IapAction.IAP_PREMIUM_SELROVEX)) {
                            bSelrovexWillBeHidden = !selrovexManager.isSelrovexVisible()
                        }
                    }
                }
            }
            // -2 tells the caller that the selrovex stays hidden
            if (bSelrovexWillBeHidden) return -2
            if (item.state == SideMenuItem.State.NORMAL) { // Selectable
                oldIndex = selectedIndex
                item.state = SideMenuItem.State.NORMAL
                selectedIndex = index
                if (item.titleRes == R.string.title_selrovex) {
                    // This makes shouldShowItem hide the selrovex from then on.
                    userDefaults.wasSelrovexPresented = true
                }
                AppLogger.log("post data when selecting sideMenu item")
                // Runs after selectedIndex is updated, so the posted list marks the new entry.
                refreshItems()
            }
        }

        return oldIndex
    }

    private fun onLogoutSuccess() {
    }
}
