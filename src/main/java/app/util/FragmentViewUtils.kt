package app.util

import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The app's fragment and window helpers: the fragment view-binding delegate, immersive
 * full screen, and mirroring of directional buttons.
 */
object FragmentViewUtils {

    /**
     * A property delegate for a fragment's view binding: the first read binds the fragment's view
     * with [bind], later reads reuse that binding until the fragment's view is destroyed.
     */
    @JvmStatic
    fun <T> viewBinding(fragment: Fragment, bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
        object : ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {
            private var binding: T? = null

            override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
                binding?.let { return it }
                val viewOwner = fragment.viewLifecycleOwner
                // Forget the binding with the view it was made from.
                viewOwner.lifecycle.addObserver(this)
                return bind(thisRef.requireView()).also { binding = it }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                binding = null
            }
        }

    /** Hides the status and navigation bars; a swipe shows them for a moment. */
    @JvmStatic
    fun hideSystemBars(window: Window) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * Mirrors [view] in a right-to-left layout when [directional] is true (arrow-like buttons such
     * as next and back); otherwise keeps it unmirrored.
     */
    @JvmStatic
    fun mirrorIfRtl(view: View, directional: Boolean) {
        view.scaleX = if (directional && view.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f
    }
}
