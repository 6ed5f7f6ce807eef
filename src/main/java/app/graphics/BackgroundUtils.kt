package app.graphics

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View

/** Backgrounds made of pictures. */
object BackgroundUtils {

    /** Draws [bitmap] (a capture of the screen behind a popover) as the background of [view]. */
    @JvmStatic
    fun setBitmapBackground(bitmap: Bitmap, view: View) {
        view.background = BitmapDrawable(view.resources, bitmap)
    }
}
