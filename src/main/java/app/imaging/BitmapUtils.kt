package app.imaging

import android.graphics.Bitmap
import android.widget.ImageView

/** Bitmap helpers for views. */
object BitmapUtils {

    /** Shows [bitmap] (e.g. a capture of the window) in [view] in place of its content. */
    @JvmStatic
    fun applyBitmap(bitmap: Bitmap, view: ImageView) {
        view.setImageBitmap(bitmap)
    }
}
