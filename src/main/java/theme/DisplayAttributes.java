/*
 * Reads a boolean flag and three colors from the context's theme, plus the screen density, once at
 * construction.
 */
package theme;

import android.content.Context;

import logging.CrashLogger;
import styles.ThemeHelper;

public final class DisplayAttributes {

    public static final int DEFAULT_ALPHA;

    public final boolean enabled;

    public final int primaryColor;

    public final int accentColor;

    public final int surfaceColor;

    public final float density;

    static {
        // Math.round returns 5 here, so the alpha is 5.
        DEFAULT_ALPHA = (int) Math.round(5.1000000000000005);
    }

    public DisplayAttributes(Context context) {
        // Values resolved from theme attribute ids
        this.enabled = ThemeHelper.resolveBoolean(context, 2130969051, false);
        this.primaryColor = CrashLogger.resolveColor(context, 2130969050, 0);
        this.accentColor = CrashLogger.resolveColor(context, 2130969049, 0);
        this.surfaceColor = CrashLogger.resolveColor(context, 2130968885, 0);
        // Density is the display scale factor from the context's resources, for example 2.0 on a
        // screen where one dp is two pixels.
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
