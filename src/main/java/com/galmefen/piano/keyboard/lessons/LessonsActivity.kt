/*
 * Hosts the lessons screen: it sets up the side drawer, the navigation controller and a
 * HomeSideMenuFragment placed in the drawer's container. Fragments use the two listener interfaces
 * to open, close or toggle the drawer, and to store an action in doWhenDrawerIdle. On resume, the
 * side menu is told the current destination so its selected item matches, and a new intent sends
 * navigation back to the lessons fragment.
 */
package com.galmefen.piano.keyboard.lessons

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.view.GravityCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController

import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.lessons.drawer.HomeSideMenuFragment
import com.galmefen.piano.keyboard.utils.ui.lineardrawerlayout.DrawerLayout

import e.f.a.a.w

class LessonsActivity : PABaseActivity(), HomeSideMenuFragment.ISideMenuItemClicked,
    LessonsFragment.IDrawerBtnListener {
    private lateinit var navController: NavController
    private var homeSideMenuFragment: HomeSideMenuFragment? = null
    /**
     * Only the latest stored action is kept, because each call to doWhenDrawerIdle overwrites the
     * previous one.
     */
    private var doWhenDrawerIdle: (() -> Unit)? = null
    private lateinit var drawerLayout: DrawerLayout
    override fun doWhenDrawerIdle(action: () -> Unit) {
        doWhenDrawerIdle = action
    }

    /**
     * Toggles the START-edge drawer: if it is closed, it is opened, and if it is open, it is
     * closed.
     */
    override fun onDrawerBtnClicked() {
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            openDrawer()
        } else {
            closeDrawer()
        }
    }

    override fun openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START)
    }

    override fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        v.a.a.d.a("Lesson activity started")
        // drawerLayout is lateinit, so it must be assigned here before any drawer call runs, or
        // that call throws.
        drawerLayout = findViewById<DrawerLayout>(R.id.act_home_drawer_layout).apply {
            setDrawerLockMode(1)
            setScrimColor(
                resources.getColor(R.color.trans_black_70, null)
            )
            addDrawerListener(LessonsDrawerListener(this@LessonsActivity))
        }
        // This lookup comes after setContentView because the nav host is in that layout, and
        // onNewIntent and onResume both depend on it.
        navController = findNavController(R.id.home_nav_host_fragment)
        // The new fragment is also stored in homeSideMenuFragment so that onResume can update its
        // selection later.
        w.a(
            this@LessonsActivity,
            HomeSideMenuFragment().also { homeSideMenuFragment = it },
            R.id.act_home_side_menu_fragment_container
        )
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Pops every destination above lessonsFragment and keeps lessonsFragment itself; if
        // lessonsFragment is not on the back stack, nothing is popped.
        navController.popBackStack(R.id.lessonsFragment, false)
    }

    override fun onResume() {
        super.onResume()
        // If there is no current destination, lessonsFragment's id is selected instead.
        homeSideMenuFragment?.selectMenuItem(navController.currentDestination?.id ?: R.id.lessonsFragment)
    }

    companion object {
        /**
         * Because of SINGLE_TOP, a relaunch while this activity is on top reaches onNewIntent
         * instead of creating a second instance.
         */
        fun createIntent(from: Context, extras: Bundle): Intent {
            return Intent(from, LessonsActivity::class.java).apply {
                putExtras(extras)
                // don't start this twice
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // NEW_TASK allows the caller to be a Context that is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }
}
