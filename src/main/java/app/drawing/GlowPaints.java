/*
 * Groups reusable Paint objects, a Path and three shadow colors; the static color and stop arrays
 * are shared by all instances, so a write to threeColors or fourColors through one holder is seen
 * by every other.
 */
package app.drawing;

import J.c_2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class GlowPaints {
    public static final int[] threeColors = new int[3];
    public static final float[] threeStops = {0, .5f, 1};
    public static final int[] fourColors = new int[4];
    public static final float[] fourStops = {0, 0, .5f, 1};
    public final Paint cornerPaint;
    public final Path path = new Path();
    public final Paint blurPaint;
    public final Paint fillPaint = new Paint();
    public final Paint shadowPaint = new Paint();
    public final int strongShadowColor = c_2.d(Color.BLACK, 68);
    public final int mediumShadowColor = c_2.d(Color.BLACK, 20);
    public final int weakShadowColor = c_2.d(Color.BLACK, 0);

    public GlowPaints() {
        // Field initializers run before this body, so strongShadowColor is already computed here.
        shadowPaint.setColor(strongShadowColor);
        fillPaint.setColor(Color.TRANSPARENT);
        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        // Copies blurPaint as configured just above, so cornerPaint also dithers and fills; later
        // edits to blurPaint don't carry over.
        cornerPaint = new Paint(blurPaint);
    }
}
