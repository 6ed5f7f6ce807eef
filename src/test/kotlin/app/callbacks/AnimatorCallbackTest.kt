/*
 * Checks AnimatorCallback on a real ValueAnimator under Robolectric. Each test attaches the
 * callback with a kind number and starts the animator. For kind 1 the effect is read only after
 * the main looper has been advanced past the animation's duration; for kind 2 it is read right
 * after start.
 */
package app.callbacks

import android.animation.ValueAnimator
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The animation listener of the view helpers: kind 1 runs its block when the animation ends,
 * kind 2 shows its view when the animation starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnimatorCallbackTest {

    @Test
    fun kind1RunsTheBlockOnceTheAnimationEnds() {
        var runs = 0
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(100L)
        animator.addListener(AnimatorCallback({ runs++ }, 1))
        animator.start()
        // start() alone has not run the end block: the end comes only after the animation's
        // frames, which run on the main looper.
        assertEquals(0, runs)
        // Advancing the main looper by 200 ms covers the 100 ms duration, so the animation ends
        // and the block runs once.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(1, runs)
    }

    @Test
    fun kind2ShowsTheViewWhenTheAnimationStarts() {
        val view = View(RuntimeEnvironment.getApplication())
        view.visibility = View.INVISIBLE
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(100L)
        animator.addListener(AnimatorCallback(view, 2))
        animator.start()
        // No looper advance is needed here, because the start listener has already run by the time
        // start() returns.
        assertEquals(View.VISIBLE, view.visibility)
    }
}
