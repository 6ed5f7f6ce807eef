package app.ui

import androidx.activity.OnBackPressedCallback
import n0.y_2

/**
 * A callback for handling back presses.
 */
class BackCallback private constructor(
    val mode: Int,
    val target: Any,
    enabled: Boolean,
) : OnBackPressedCallback(enabled) {
    
    /**
     * Creates a simple callback that executes the given action.
     */
    constructor(action: () -> Unit) : this(0, action, true)
    
    /**
     * Creates a callback that navigates back in the nav controller.
     */
    constructor(controller: y_2) : this(1, controller, false)
    
    /**
     * Mode 0 always holds a lambda and any other mode holds a y_2, so the casts below depend on
     * the constructor that set the mode.
     */
    override fun handleOnBackPressed() {
        when (mode) {
            0 -> {
                // Execute the stored action
                @Suppress("UNCHECKED_CAST")
                val action = target as () -> Unit
                // Disabled before the action runs, so this callback handles only one press.
                isEnabled = false
                action()
            }
            else -> {
                // Pop backstack if not empty
                val controller = (target as y_2).b
                if (!controller.f.isEmpty()) {
                    val lastEntry = controller.f()!!
                    if (controller.l(lastEntry.b.a, true, false)) {
                        controller.b()
                    }
                }
            }
        }
    }
}
