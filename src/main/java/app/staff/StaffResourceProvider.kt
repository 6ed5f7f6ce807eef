/*
 * A function object that, for each kind number, builds a new drawable or Paint from the view's
 * resources, or for kind 4 posts requestChordsOverlapUpdate and returns Unit. Any other kind gives
 * the default staff drawable. Callers must cast the Any? result to the type their kind yields.
 */
package app.staff

import com.galmefen.piano.keyboard.R
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View

class StaffResourceProvider(private val view: StaffView, private val kind: Int) : () -> Any?
{
	override fun invoke() =
	when (kind)
	{
		0 -> view.context.getDrawable(R.drawable.staff_flat)!!
		1 -> view.context.getDrawable(R.drawable.staff_natural)!!
		2 -> view.context.getDrawable(R.drawable.staff_sharp)!!
		3 -> Paint().apply()
		{
			color = view.context.getColor(R.color.colorPrimary)
			style = Paint.Style.FILL
			strokeJoin = Paint.Join.ROUND
			strokeWidth = view.context.resources.getDimension(R.dimen.staff_overhang_size)
			isAntiAlias = true
		}
		4 ->
		{
			// post queues the update on the view's message queue, so it runs after invoke returns.
			view.post(view::requestChordsOverlapUpdate)
			Unit
		}
		5 -> Paint().apply()
		{
			color = view.context.getColor(R.color.colorPrimary)
			textSize = view.resources.getDimension(R.dimen.text_bold_size)
			typeface=Typeface.DEFAULT_BOLD
		}
		6 -> Paint().apply()
		{
			color = view.context.getColor(R.color.smartScoresAlert)
			style = Paint.Style.FILL_AND_STROKE
		}
		else -> view.context.getDrawable(R.drawable.staff_default)!!
	}
}
