package util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Takes [fragment] off the screen at once, so what its removal triggers ([onDismissed]) has run
 * when this returns.
 */
fun FragmentActivity.hideFragment(fragment: Fragment) {
    supportFragmentManager.beginTransaction().remove(fragment).commitNow()
}

/** Runs [block] once, when this fragment's view goes (the fragment is dismissed), while it is still attached. */
fun Fragment.onDismissed(block: () -> Unit) {
    viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            block()
        }
    })
}
