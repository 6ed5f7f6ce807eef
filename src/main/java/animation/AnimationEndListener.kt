/*
 * Runs the optional listener once an animation ends, ignoring start and repeat; a null listener
 * does nothing.
 */
package animation

import android.view.animation.Animation

class AnimationEndListener(
    @JvmField val listener: (() -> Any?)?,
) : Animation.AnimationListener {

    override fun onAnimationStart(p0: Animation) = Unit

    final override fun onAnimationEnd(p0: Animation) = listener?.invoke().let {}

    override fun onAnimationRepeat(p0: Animation) = Unit
}
