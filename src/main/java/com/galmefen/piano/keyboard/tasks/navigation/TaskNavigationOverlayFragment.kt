/*
 * Shows the end-of-task navigation buttons over the task player and forwards their clicks to the
 * host activity. onAttach requires the host to implement TaskNavigationOverlayListener. onCreate
 * reads the category from the "argctgr" argument and uses it to choose which pair of button ids
 * goes into the enter transition. The set*OverlayVisible methods split the buttons into two
 * groups: academy retry/next and retry/exit. Showing a button from one group hides the whole other
 * group, and a button gets this fragment as its click listener only when it is shown.
 */
package com.galmefen.piano.keyboard.tasks.navigation

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.util.FragmentViewUtils
import com.google.android.exoplayer2.P_2
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.databinding.FragmentButtonsNavigationOverlayBinding
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import listeners.TaskNavigationOverlayListener

class TaskNavigationOverlayFragment : Fragment(R.layout.fragment_buttons_navigation_overlay), View.OnClickListener {
    val binding: FragmentButtonsNavigationOverlayBinding by FragmentViewUtils.viewBinding(this, FragmentButtonsNavigationOverlayBinding::bind)

    /**
     * Each lambda runs once with the root view in onViewCreated; lambdas added after that are not
     * run for that view.
     */
    val callbacks = ArrayList<(View) -> Unit>()
    var listener: TaskNavigationOverlayListener? = null
    /**
     * Stays null when there are no arguments or no "argctgr" string, and the enter transition is
     * then set to null too.
     */
    var viewModel: P_2? = null

    override public fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_overlay_academy_retry_btn, R.id.nav_overlay_retry_btn -> {
                // Both retry buttons restart the task through the host activity.
                listener?.let { (it as TaskPlayerActivity).retryTask() }
            }
            R.id.nav_overlay_academy_next_btn -> {
                listener?.let { (it as TaskPlayerActivity).goToNext() }
            }
            R.id.nav_overlay_exit_btn -> {
                listener?.let { (it as TaskPlayerActivity).exitToHome() }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // Fails at attach time when the host does not implement the listener, rethrowing with
            // a message that names the required type.
            listener = context as TaskNavigationOverlayListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement ${TaskNavigationOverlayListener::class.simpleName}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            val categoryValue = args.getString("argctgr")
            if (categoryValue != null) {
                // A category string that fromValue cannot match falls back to ACADEMY.
                val action = Categories.fromValue(categoryValue) ?: Categories.ACADEMY
                viewModel = P_2(action)
            }
        }
        enterTransition = viewModel?.let {
            // ACADEMY gets the academy retry and next buttons; every other category gets retry and
            // exit.
            if (it.b == Categories.ACADEMY) {
                P_2.B(R.id.nav_overlay_academy_retry_btn, R.id.nav_overlay_academy_next_btn)
            } else P_2.B(R.id.nav_overlay_retry_btn, R.id.nav_overlay_exit_btn)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        for (callback in callbacks)  callback(view)
        FragmentViewUtils.mirrorIfRtl(binding.navOverlayAcademyRetryBtn, false)
        FragmentViewUtils.mirrorIfRtl(binding.navOverlayAcademyNextBtn, true)
    }

    override public fun onDetach() {
        // Cleared so that clicks arriving after detach are ignored by the null-safe calls in
        // onClick.
        listener = null
        super.onDetach()
    }

    public fun setFirstOverlayVisible(view: View, isVisible: Boolean) {
        if (isVisible) {
            binding.navOverlayAcademyNextBtn.visibility = View.VISIBLE
            binding.navOverlayAcademyNextBtn.setOnClickListener(this)
            // Showing an academy button hides retry and exit. The false branches call nothing
            // further, so these setters never recurse.
            hideOverlays(view)
        } else {
            binding.navOverlayAcademyNextBtn.visibility = View.GONE
        }
    }

    public fun setSecondOverlayVisible(view: View, isVisible: Boolean) {
        if (isVisible) {
            binding.navOverlayAcademyRetryBtn.visibility = View.VISIBLE
            binding.navOverlayAcademyRetryBtn.setOnClickListener(this)
            hideOverlays(view)
        } else {
            binding.navOverlayAcademyRetryBtn.visibility = View.GONE
        }
    }

    public fun setThirdOverlayVisible(view: View, isVisible: Boolean) {
        if (isVisible) {
            binding.navOverlayRetryBtn.visibility = View.VISIBLE
            binding.navOverlayRetryBtn.setOnClickListener(this)
            setFirstOverlayVisible(view, false)
            setSecondOverlayVisible(view, false)
        } else {
            binding.navOverlayRetryBtn.visibility = View.GONE
        }
    }

    public fun setFourthOverlayVisible(view: View, isVisible: Boolean) {
        if (isVisible) {
            binding.navOverlayExitBtn.visibility = View.VISIBLE
            binding.navOverlayExitBtn.setOnClickListener(this)
            setFirstOverlayVisible(view, false)
            setSecondOverlayVisible(view, false)
        } else {
            binding.navOverlayExitBtn.visibility = View.GONE
        }
    }

    public fun hideOverlays(view: View) {
        setThirdOverlayVisible(view, false)
        setFourthOverlayVisible(view, false)
    }

    companion object
}
