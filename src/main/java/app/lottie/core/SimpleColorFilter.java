/*
 * A PorterDuffColorFilter built from a color and blend mode, adding no behaviour of its own.
 */
package app.lottie.core;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class SimpleColorFilter extends PorterDuffColorFilter {

    public SimpleColorFilter(int color, PorterDuff.Mode mode) {
        super(color, mode);
    }
}
