package app.staff

import y0.Transition
import y0.TransitionListenerAdapter

/**
 * Kind 0 acts on transition start and kind 1 on end. Other kinds do nothing.
 */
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
				(target as Transition).runAnimators()
				// The listener detaches after one end, so the target's animators run once.
				transition.removeListener(this)
			}
		}
	}
}
