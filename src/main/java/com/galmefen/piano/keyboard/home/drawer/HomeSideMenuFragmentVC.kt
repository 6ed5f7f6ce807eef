/*
 * Builds the home drawer's item list on demand, tracks which entry is selected, and acts as a
 * LiveData whose value is set to the controller itself. Each buildMenuItems call creates fresh
 * SideMenuItem objects. Their state, purchase flag, badge and setup flag come from preferences,
 * the selrovex and IAP managers and the sign-in status, so items are snapshots rather than shared
 * state. selectItem updates selectedIndex and reassigns value, which notifies observers, and the
 * next build marks the item at selectedIndex as selected. Logout runs through the parse manager
 * and reports its outcome to the optional listener on the UI thread.
 */
package com.galmefen.piano.keyboard.home.drawer

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LiveData

import bolts.Task

import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.config.GlobalSettings
import app.iap.IapManager
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC

import app.selrovex.SelrovexManager
import app.piano.keyboard.core.events.session.LogoutEvent
import com.galmefen.piano.keyboard.config.UserDefaults
import app.launcher.Launcher
import com.galmefen.piano.keyboard.parse.ParseManager
import app.course.CourseManager
import app.piano.keyboard.core.account.LogoutListener
import app.common.util.extensions.audioHasInput
import app.common.util.extensions.postEvent
import app.common.util.extensions.reportTaskError

import timber.log.Timber

/** Provides logic to populate, get and change drawer content */
@Suppress("EXPERIMENTAL_DESIGN_WARNING")
class HomeSideMenuFragmentVC(
    private val settings: GlobalSettings,
    private val userDefaults: UserDefaults,
    private val context: Context,
    private val selrovexManager: SelrovexManager,
    private val iapManager: IapManager,
    private val parseManager: ParseManager,
    private val courseManager: CourseManager,
    private val launcher: Launcher
) : LiveData<HomeSideMenuFragmentVC>() {

    /**
     * Position in the buildMenuItems list that the next build marks SELECTED; it starts at 0,
     * which is academy, and selectItem sets it.
     */
    var selectedIndex: Int = 0
    /**
     * Optional receiver of the logout start, success and failure callbacks; when it is null,
     * logout runs without reporting.
     */
    var listener: LogoutListener? = null

    init {
        // Runs the overridden setValue during construction, which builds the menu; selectedIndex
        // is already initialized above, and LiveData requires setValue on the main thread, so the
        // controller must be created there.
        value = this
    }

    // Index of the last primary item
    val separatorPositions: Array<Int> = arrayOf(buildPrimaryItems().lastIndex)

    /**
     * Joins the attached text and the URL with one space; with no stored text the result starts
     * with a space, and with no stored URL it falls back to this app's Play Store page built from
     * the package name.
     */
    fun buildShareText(): String {
        val shareText = settings.sharedPreferences.getString("shareButtonAttachedText", null) ?: ""
        val shareUrl = settings.sharedPreferences.getString("shareButtonURL", null)
            ?: "https://play.google.com/store/apps/details?id=" + context.packageName
        return "$shareText $shareUrl"
    }

    @Suppress("ComplexMethod")
    fun shouldShowBadge(sideMenuItem: SideMenuItem): Boolean {
        return when (sideMenuItem.type) {
            // && binds tighter than ||, so practice always gets a badge, while selrovex needs to
            // be enabled and the "wspb" flag to be unset.
            SideMenuItem.Type.PRIMARY ->
                sideMenuItem.titleRes == R.string.practice ||
                    sideMenuItem.titleRes == R.string.selrovex &&
                    !sideMenuItem.isDisabled &&
                    !userDefaults.settings.userDefaultsPrefs.getBoolean("wspb", false)
            // The community badge needs the community already seen and launchCount more than two
            // past the stored count; e.g. stored 5 and launchCount 8 gives 7 < 8, so it shows,
            // while launchCount 7 does not.
            SideMenuItem.Type.SECONDARY ->
                sideMenuItem.id == SecondaryItemId.COMMUNITY &&
                    userDefaults.didSeeCommunity &&
                    userDefaults.settings.userDefaultsPrefs.getInt("communityLaunchCount", 0) + 2 < userDefaults.launchCount
        }
    }

    /**
     * Creates new primary items on every call, so their state, purchase flag and badge reflect the
     * managers at call time; academy always gets NORMAL and no purchase flag because stateFor and
     * needsSelrovexIap fall to their defaults for it.
     */
    fun buildPrimaryItems(): Array<SideMenuItem> {
        return arrayOf(
            SideMenuItem(
                SideMenuItem.Type.PRIMARY,
                R.string.academy,
                R.drawable.drawer_icon_academy,
                state = stateFor(R.string.academy),
                iapAction = needsSelrovexIap(R.string.academy)
            )
                .apply {
                    // The badge is set after construction because shouldShowBadge reads the item's
                    // own title and disabled state.
                    showBadge = shouldShowBadge(this)
                },
            SideMenuItem(
                SideMenuItem.Type.PRIMARY,
                R.string.selrovex,
                R.drawable.drawer_icon_selrovex,
                state = stateFor(R.string.selrovex),
                iapAction = needsSelrovexIap(R.string.selrovex)
            )
                .apply {
                    showBadge = shouldShowBadge(this)
                }
        )
    }

    /**
     * The order fixes the positions used by selectedIndex and selectItem: academy 0, selrovex 1,
     * settings 2, help 3 and share 4, then community 5 and logout 6 when community is on, or
     * logout 5 when it is off.
     */
    fun buildMenuItems(): List<SideMenuItem> {
        val drawerItems = ArrayList<SideMenuItem>()
        drawerItems.clear()
        drawerItems.addAll(buildPrimaryItems())

        val secondaryDrawerItems = arrayOf(
            SideMenuItem(
                SideMenuItem.Type.SECONDARY,
                R.string.settings,
                R.drawable.ic_settings,
                state = stateFor(R.string.settings),
                id = SecondaryItemId.SETTINGS
            )
                .apply {
                    // Flags settings while the input source still needs configuring.
                    needsSetup = needsInputSetup()
                },
            SideMenuItem(
                SideMenuItem.Type.SECONDARY,
                R.string.help_and_info,
                R.drawable.ic_help,
                state = stateFor(R.string.help_and_info),
                id = SecondaryItemId.HELP_AND_INFO
            ),
            SideMenuItem(
                SideMenuItem.Type.SECONDARY,
                R.string.defaultShareTitle,
                R.drawable.ic_share,
                state = stateFor(R.string.defaultShareTitle),
                id = SecondaryItemId.SHARE
            )
        ).toMutableList()

        // Community is added only when the supportCommunity preference is true; its title changes
        // once the user has seen it, but its state is looked up with the join title, which
        // stateFor treats as NORMAL.
        if (settings.sharedPreferences.getBoolean("supportCommunity", false)) {
            val communitySectionName =
                if (userDefaults.didSeeCommunity) R.string.sideMenuCommunity else R.string.sideMenuJoinTheCommunity
            secondaryDrawerItems += SideMenuItem(
                SideMenuItem.Type.SECONDARY,
                communitySectionName,
                R.drawable.ic_community,
                state = stateFor(R.string.sideMenuJoinTheCommunity),
                id = SecondaryItemId.COMMUNITY
            )
                .apply {
                    showBadge = shouldShowBadge(this)
                }
        }

        secondaryDrawerItems += SideMenuItem(
            SideMenuItem.Type.SECONDARY,
            R.string.logout,
            R.drawable.ic_sign_out,
            state = stateFor(R.string.logout),
            id = SecondaryItemId.LOGOUT
        )

        drawerItems.addAll(secondaryDrawerItems)

        // Marks the entry at selectedIndex as SELECTED; an index past the end marks nothing.
        drawerItems.forEachIndexed { index, drawerItem ->
            if (index == selectedIndex) {
                drawerItem.state = SideMenuItem.State.SELECTED
            }
            if (drawerItem.type == SideMenuItem.Type.PRIMARY) {
                shouldShowBadge(drawerItem)
            }
            if (drawerItem.titleRes == R.string.settings) {
                needsInputSetup()
            }
        }

        return drawerItems
    }

    /**
     * True when no input source is chosen, or when the acoustic source is chosen but the device
     * reports no audio input; any other chosen source returns false.
     */
    private fun needsInputSetup(): Boolean {
        val isInputSetup = userDefaults.inputSourceType != null
        return if (isInputSetup && userDefaults.inputSourceType === InputSelectionActivityVC.InputSourceType.ACOUSTIC) {
            !context.audioHasInput()
        } else {
            !isInputSetup
        }
    }

    /**
     * Maps a navigation destination id to a drawer title and returns its position in a freshly
     * built list; unknown ids fall back to academy and give 0, selrovexFragment gives 1, and
     * indexOfFirst yields -1 if no entry has the title.
     */
    fun indexOfItem(location: Int): Int {
        val drawerItems = buildMenuItems()
        @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
        return drawerItems.indexOfFirst {
            it.titleRes == when (location) {
                R.id.lessonsFragment -> R.string.academy
                R.id.selrovexFragment -> R.string.selrovex
                else -> R.string.academy
            }
        }
    }

    /**
     * Selrovex stays disabled until its manifest is set, logout is disabled while signed out,
     * practice is always disabled, and every other title is NORMAL.
     */
    private fun stateFor(id: Int): SideMenuItem.State =
        when (id) {
            R.string.selrovex -> when {
                !selrovexManager.isManifestSet() -> SideMenuItem.State.DISABLED
                else -> SideMenuItem.State.NORMAL
            }
            R.string.practice -> SideMenuItem.State.DISABLED
            R.string.logout -> when {
                !parseManager.isSignedIn() -> SideMenuItem.State.DISABLED
                else -> SideMenuItem.State.NORMAL
            }
            else -> SideMenuItem.State.NORMAL
        }

    /**
     * Only selrovex can need a purchase, and only while its IAP is enabled and the user is neither
     * premium nor granted selrovex access.
     */
    private fun needsSelrovexIap(id: Int): Boolean =
        when (id) {
            R.string.selrovex -> selrovexManager.isSelrovexIapEnabled() && !iapManager.isPremium() && !iapManager.hasSelrovexAccess()
            else -> false
        }

    /**
     * Every value assignment in this class, at construction and in selectItem, passes through
     * here, so each notification first runs a full menu build.
     */
    override fun setValue(value: HomeSideMenuFragmentVC?) {
        buildMenuItems().forEachIndexed { _, drawerItem ->
            if (drawerItem.state != SideMenuItem.State.SELECTED) {
                drawerItem.state = stateFor(drawerItem.titleRes)
            }
            if (drawerItem.type == SideMenuItem.Type.PRIMARY) {
                drawerItem.showBadge = shouldShowBadge(drawerItem)
            }
            if (drawerItem.titleRes == R.string.settings) {
                drawerItem.needsSetup = needsInputSetup()
            }
        }
        // Passes the value on to LiveData, which notifies active observers.
        super.setValue(value)
    }

    /**
     * Returns -1 when nothing changes, -2 when a selrovex purchase flow was launched and the
     * manifest is not downloaded, and otherwise the previous selected index. Any other position
     * must be within buildMenuItems() or indexing throws.
     */
    fun selectItem(position: Int, activity: Activity?): Int {
        if (position == -1) {
            return -1
        }

        val item = buildMenuItems()[position]

        // Short-circuit order matters: the purchase flow launches only for an enabled selrovex
        // needing the purchase with an activity present, and the manifest is checked only after a
        // launch.
        if (item.titleRes == R.string.selrovex &&
            needsSelrovexIap(item.titleRes) &&
            !item.isDisabled &&
            activity != null &&
            iapManager.showIapScreen(
                activity,
                BIManager.IapContext.SIDE_MENU.value,
                IapConfigParams.IapAction.IAP_PREMIUM_SELROVEX
            ) &&
            !selrovexManager.isManifestDownloaded()
        ) {
            return -2
        }
        // Disabled items are rejected, and so is the item at selectedIndex, which buildMenuItems
        // marked SELECTED; e.g. tapping the current entry returns -1.
        if (item.state != SideMenuItem.State.NORMAL) {
            return -1
        }

        // Saved before selectedIndex changes so the old position can be returned.
        val prevSelectedIndex = selectedIndex
        item.state = SideMenuItem.State.SELECTED
        item.state = SideMenuItem.State.NORMAL

        // The next buildMenuItems marks this position SELECTED.
        selectedIndex = position

        if (item.titleRes == R.string.selrovex) {
            // Selecting the selrovex records the badge as shown.
            userDefaults.wasSelrovexPresented = true
        }
        Timber.d("post data when selecting sideMenu item")
        // Goes through the overridden setValue and notifies observers, so this must run on the
        // main thread.
        value = this
        return prevSelectedIndex
    }

    /**
     * forceLogout skips the parse logout and only runs setupAppAfterParseLogout; the continuation
     * runs on the UI thread executor, so listener callbacks arrive there.
     */
    fun logout(forceLogout: Boolean = false) {
        listener?.onLogoutStart()
        (if (forceLogout) {
            parseManager.setupAppAfterParseLogout(courseManager, launcher, context)
        } else {
            parseManager.logout(courseManager, launcher, context)
        }).continueWith({ task ->
            postEvent(LogoutEvent())
            val isSuccess = !task.isFaulted
            if (isSuccess) {
                // Purchases are reset only after a successful logout.
                iapManager.resetPurchases()
                listener?.onLogoutSuccess()
            } else {
                Timber.e("Logout failed: " + task.error)
                reportTaskError(task)
                // The listener receives a retry action that calls retryLogout on this controller.
                listener?.onLogoutFailed(task.error) { retryLogout(this) }
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Maps category keys to entries; fromValue returns null for any string not listed, using a map
     * built once from all entries.
     */
    enum class Categories(val value: String) {
        ACADEMY("academy"),
        SELROVEX("selrovex"),
        ONBOARDING("onboarding"),
        PRACTICE("practice");

        companion object {
            private val byValue = Categories.values().associateBy { it.value }

            fun fromValue(string: String) = byValue[string]
        }
    }

    /**
     * Identifies secondary drawer entries; NONE is the default for items without an id, such as
     * the primary ones.
     */
    enum class SecondaryItemId {
        SETTINGS, HELP_AND_INFO, LOGOUT, SHARE, COMMUNITY, NONE
    }

    companion object {
        /**
         * Chooses between logout(true) and logout(false) by userId, and each path starts a new
         * logout cycle, so another failure again offers a retry to the listener.
         */
        fun retryLogout(vc: HomeSideMenuFragmentVC) {
            Timber.d("Retry logout.")
            if (vc.parseManager.userId == null) {
                // user id is null, therefore parse logout already completed
                // will perform setupAppAfterParseLogout.
                Timber.d("user id is null, therefore parse logout already completed. will perform setupAppAfterParseLogout.")
                vc.logout(true)
            } else {
                Timber.d("user id is " + vc.parseManager.userId + ", will perform full logout again.")
                vc.logout(false)
            }
        }
    }
}
