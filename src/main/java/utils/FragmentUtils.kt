package utils

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.galmefen.piano.keyboard.common.PABaseFragment

/**
 * The player's fragment transactions. A fragment is added under its class name as tag, which is
 * how the player finds its overlays again.
 */
object FragmentUtils {

    /** Adds [fragment] on top of what the container [containerId] of [activity] shows. */
    @JvmStatic
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int) {
        activity.supportFragmentManager.beginTransaction()
            .add(containerId, fragment, fragment.javaClass.name)
            .commitAllowingStateLoss()
    }

    /** The fragment the container [containerId] shows last, or null. */
    @JvmStatic
    fun findFragment(activity: FragmentActivity, containerId: Int): Fragment? =
        activity.supportFragmentManager.findFragmentById(containerId)

    @JvmStatic
    fun findBaseFragment(activity: FragmentActivity, containerId: Int): PABaseFragment? =
        findFragment(activity, containerId) as? PABaseFragment

    /** Back, while [fragment] is shown, runs [action] instead of the activity's own back. */
    @JvmStatic
    fun onBackPressed(fragment: Fragment, action: () -> Any?) {
        fragment.requireActivity().onBackPressedDispatcher.addCallback(fragment.viewLifecycleOwner) { action() }
    }

    @JvmStatic
    fun removeFragment(activity: FragmentActivity, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction()
            .remove(fragment)
            .commitAllowingStateLoss()
    }
}
