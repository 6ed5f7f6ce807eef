/*
 * Groups two tail drawables, each with a down variant, alongside an integer pair for each.
 */
package app.staff

import android.graphics.drawable.Drawable

data class StemTailInfo(
	val tail1Dimens: Pair<Int, Int>,
	val tail1DownDimens: Pair<Int, Int>,
	val tail2Dimens: Pair<Int, Int>,
	val tail2DownDimens: Pair<Int, Int>,

	val tail1: Drawable,
	val tail1Down: Drawable,
	val tail2: Drawable,
	val tail2Down: Drawable
)
