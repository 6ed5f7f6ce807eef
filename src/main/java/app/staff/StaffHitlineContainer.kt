/*
 * Stacks three image views on identical bounds: a hit line that starts GONE, and top and bottom
 * lines that start fully transparent. Its width follows the hit line's measured width. While
 * singleStaff is true, the children are inset by the two dimension offsets; otherwise they span
 * from the top to the hit line's measured height.
 */
package app.staff

import com.galmefen.piano.keyboard.R
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children

class StaffHitlineContainer(context: Context) : ViewGroup(context)
{
	private val staffTopOffset: Int
	private val staffBottomOffset: Int
	val hitline: ImageView
	val secondLine: ImageView
	val thirdLine: ImageView
	/**
	 * This is only read in onLayout, so a change shows at the next layout pass.
	 */
	var singleStaff = true

	init
	{
		// All three children share this one params object.
		val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
		hitline = ImageView(context).apply()
		{
			layoutParams = params
			setBackgroundResource(R.drawable.hit_line)
			visibility = View.GONE
		}
		secondLine = ImageView(context).apply()
		{
			layoutParams = params
			setBackgroundResource(R.drawable.hit_line_top)
			alpha = 0f
		}
		thirdLine = ImageView(context).apply()
		{
			layoutParams = params
			setBackgroundResource(R.drawable.hit_line_bottom)
			alpha = 0f
		}
		staffTopOffset = resources.getDimensionPixelSize(R.dimen.hitline_area_top_offset)
		staffBottomOffset = resources.getDimensionPixelSize(R.dimen.hitline_area_bottom_offset)
		addView(hitline)
		addView(secondLine)
		addView(thirdLine)
	}

	public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
	{
		val topOffset = if (singleStaff) staffTopOffset else 0
		val bottomOffset = if (singleStaff) staffBottomOffset else 0
		// The bottom comes from the hit line's measured height, not from b - t. For example, a
		// height of 800 with a 40 px offset ends every child at 760.
		val bottom = hitline.measuredHeight
		arrayOf(hitline, thirdLine, secondLine).forEach()
		{
			// All three children get the same rect. Their drawing order follows the addView order,
			// not this array.
			it.layout(0, topOffset, hitline.measuredWidth, bottom - bottomOffset)
		}
	}

	public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		for (child in children)
		{
			// measureChild also measures GONE children, so the hidden hit line still gets a width
			// for the line below.
			measureChild(child, widthMeasureSpec, heightMeasureSpec)
		}
		setMeasuredDimension(hitline.measuredWidth, getDefaultSize(suggestedMinimumHeight, heightMeasureSpec))
	}
}
