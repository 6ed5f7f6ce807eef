package motion

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View

/** Shows a captured screen behind a view (the login and its loader sit over the screen that opened them). */
object ServiceLocator {
    @JvmStatic
    fun applyBackground(bitmap: Bitmap, view: View) {
        view.background = BitmapDrawable(view.resources, bitmap)
    }
}
