/*
 * Supplies a clef drawable on each call from the owner's context: variant 0 yields
 * bassclef2_staff, any other variant trebleclef2_staff, throwing if none is returned.
 */
package app.staff

import android.graphics.drawable.Drawable
import com.galmefen.piano.keyboard.R

class ContextDrawableProvider(val owner: ClefView, val variant: Int) : () -> Drawable {

    override fun invoke(): Drawable {
        return when (variant) {
            0 -> owner.context.getDrawable(R.drawable.bassclef2_staff)!!
            else -> owner.context.getDrawable(R.drawable.trebleclef2_staff)!!
        }
    }
}
