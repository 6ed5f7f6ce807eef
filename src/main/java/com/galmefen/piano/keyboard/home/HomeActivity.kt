package com.galmefen.piano.keyboard.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseActivity
import app.ui.binding.DrawerScreenBinding
import app.dispatch2.CallbackRunnable
import app.views.HomeActionRunnable
import app.views.ViewBindingFactory
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragment
import com.galmefen.piano.keyboard.utils.ui.lineardrawerlayout.DrawerLayout
import fragments.FragmentUtils
import kotlin.LazyThreadSafetyMode
import menu.HomeSideMenuVC
import app.login.flow.LogoutCallbacks
import logging.AppLogger
import lessons.flow.LessonsFlowHost
import navigation.SongbookHost

class HomeActivity : PABaseActivity(), LogoutCallbacks, HomeSideMenuVC.Listener, LessonsFlowHost, SongbookHost {

    private val bindingLazy: Lazy<DrawerScreenBinding> = lazy(LazyThreadSafetyMode.NONE) {
        ViewBindingFactory(this, 0)() as DrawerScreenBinding
    }
    val binding: DrawerScreenBinding get() = bindingLazy.value

    private lateinit var drawerLayout: DrawerLayout
    lateinit var navController: NavController
    private var logoutCallback: (() -> (Unit))? = null
    private var sideMenuFragment: HomeSideMenuFragment? = null
    // Set by the side menu on each destination change, run when the drawer next opens.
    var drawerAction: (() -> Unit)? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        AppLogger.tag("LessonsActivity")
        AppLogger.debug("Lesson activity started")
        // A relaunch is started when launch has not completed, but the rest of onCreate still sets
        // up the drawer and navigation.
        if (!PAApp.launchDone) {
            AppLogger.tag("LessonsActivity")
            AppLogger.debug("checkLaunchStatus: launch not completed, relaunching app")
            restartApp()
        }

        binding.drawer.apply {
            setDrawerLockMode(1)
            // child views are dimmed when the drawer opens
            setScrimColor(resources.getColor(R.color.drawer_scrim_color, null))
            // attach a drawer listener
            val drawerListener = object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                }

                override fun onDrawerOpened(drawerView: View) {
                    drawerAction?.invoke()
                }

                override fun onDrawerClosed(drawerView: View) {
                }

                override fun onDrawerStateChanged(newState: Int) {
                }
            }
            // The listener list can start out null, so it is created before the first listener is
            // added.
            if (drawerListeners == null) {
                drawerListeners = ArrayList()
            }
            drawerListeners!!.add(drawerListener)
        }.also {
            drawerLayout = it
        }

        // navController is lateinit and is set here, so onNewIntent and navigateHome rely on
        // onCreate having run first.
        navController = findNavController(R.id.navHostFragment)
        // The side menu, beside the navigation host, finds the controller through the drawer.
        Navigation.setViewNavController(binding.drawer, navController)

        // get target nav destination from intent if available, default to Home
        val navToDestId = intent?.extras?.get("navToDestId") as? Int ?: R.id.lessonsFragment

        // A missing or non-Int "navToDestId" extra falls back to lessonsFragment, and the side menu
        // fragment navigates to this id itself.
        val homeSideMenuFragment = HomeSideMenuFragment.newInstance(navToDestId)
        FragmentUtils.showFragment(this, homeSideMenuFragment, R.id.sideMenuFragment)
        sideMenuFragment = homeSideMenuFragment
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code with RESULT_OK goes home. navigateHome(false) leaves the back
        // stack alone if home is already showing.
        if (requestCode == 8798 && resultCode == Activity.RESULT_OK) {
            navigateHome(false)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Pop out of any pushed navigation views upon new intents
        navController.popBackStack(R.id.lessonsFragment, false)
        // The stack has already been popped to home, so the popup's completion forces a fresh
        // navigation to home.
        showIapCompletePopupIfNeeded(intent) {
            navigateHome(force = true)
        }
    }

    override fun onBackPressed() {
        when {
            // Back presses are ignored while the loader is visible.
            isLoading -> {
                // Do nothing while loading
            }
            else -> {
                super.onBackPressed()
            }
        }
    }


    //region Loader methods

    override fun showLoader() {
        // Posting to the UI thread lets the loader be toggled from any thread.
        runOnUiThread {
            binding.contentBinding.root.visibility = View.VISIBLE
        }
    }

    override fun hideLoader() {
        runOnUiThread {
            binding.contentBinding.root.visibility = View.GONE
        }
    }

    /**
     * This reads the current view visibility, so a showLoader or hideLoader still queued on the UI
     * thread is not reflected yet.
     */
    override val isLoading: Boolean get() {
        // loading if the loader view is visible
        return binding.contentBinding.root.visibility == View.VISIBLE
    }

    //endregion Loader methods


    //region Methods induced by [LogoutCallback]

    override fun onLogoutSuccess(completion: (() -> Unit)?) {
        // On success, home is always re-navigated and the drawer closes after the base handling.
        // The caller's completion is not passed on.
        runOnUiThread(HomeActionRunnable(this, 0))
        // hideLoader posts on its own, so it runs after the block above.
        hideLoader()
    }

    override fun onLogoutFailed(error: Exception, completion: (() -> Unit)?) {
        runOnUiThread(CallbackRunnable(this, error, completion, 5))
        hideLoader()
    }

    /** The UI-thread part of a logout failure: home unless already there, then the base's retry. */
    fun handleLogoutFailure(error: Exception, completion: (() -> Unit)?) {
        // On failure, navigation only happens if home is not already the current destination.
        navigateHome(false)
        super.onLogoutFailed(error, completion)
    }

    /** The UI-thread part of a logout success: home again, then the base dialog, which closes the drawer. */
    fun handleLogoutSuccess() {
        navigateHome(true)
        super.onLogoutSuccess {
            closeDrawer()
        }
    }

    //endregion Methods induced by [LogoutCallback]


    fun navigateHome(force: Boolean) {
        // A null current destination never matches homeFragment, so navigation happens.
        val oldDestId = navController.currentDestination?.id
        when {
            !force && oldDestId == R.id.lessonsFragment -> {
                // Already home, no need for "force" reset
            }
            else -> {
                navController.navigate(R.id.lessonsFragment, null, null)
            }
        }
    }

    override fun toggleDrawer() {
        val drawerView = drawerLayout.findDrawerWithGravity(Gravity.START)
        if (drawerView == null || !DrawerLayout.isDrawerVisible(drawerView)) {
            // The lookup is repeated here and throws IllegalArgumentException if the layout has no
            // start-gravity drawer.
            val startDrawer = drawerLayout.findDrawerWithGravity(Gravity.START)
                ?: throw IllegalArgumentException(
                    "No drawer view found with gravity " + DrawerLayout.gravityToString(Gravity.START)
                )
            drawerLayout.openDrawer(startDrawer)
        } else {
            closeDrawer()
        }
    }

    /**
     * This throws IllegalArgumentException when no start-gravity drawer exists.
     */
    fun closeDrawer() {
        val drawerView = drawerLayout.findDrawerWithGravity(Gravity.START)
            ?: throw IllegalArgumentException(
                "No drawer view found with gravity " + DrawerLayout.gravityToString(Gravity.START)
            )
        drawerLayout.closeDrawer(drawerView)
    }

    companion object {
        /** Runs [HomeActivity.handleLogoutFailure] for a posted runnable. */
        fun handleLogoutFailure(activity: HomeActivity, error: Exception, completion: () -> Unit) {
            activity.handleLogoutFailure(error, completion)
        }
    }
}
