package app.util

import android.content.res.Resources

/**
 * Conversions between pixels and density-independent pixels, on the screen's density.
 */
object DensityUtils {

    /** [px] pixels in dp, truncated to a whole number. */
    @JvmStatic
    fun pxToDp(px: Float): Int = (px / Resources.getSystem().displayMetrics.density).toInt()
}
