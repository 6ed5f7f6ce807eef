/*
 * A transition listener whose kind picks its action. Kind 0 starts the target StaffView's
 * alphaOutAnimator on start. Kind 1 acts only on end.
 */
package app.staff

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter

class StaffTransitionAction(private val target: Any, private val kind: Int) : TransitionListenerAdapter()
{
	override fun onTransitionStart(transition: Transition)
	{
		when (kind)
		{
			0 -> (target as StaffView).alphaOutAnimator.start()
		}
	}

	override fun onTransitionEnd(transition: Transition)
	{
		when (kind)
		{
			1 ->
			{
				// The listener detaches after one end.
				transition.removeListener(this)
			}
		}
	}
}
