/*
 * Reads Build.VERSION.SDK_INT once by reflection when the class loads. sdkInt stays null off
 * Android, on any lookup failure, or when the value is not an Integer.
 */
package app.buildinfo;

import org.jetbrains.annotations.NotNull;

public final class AndroidSdkVersion {
    @NotNull
    public static final AndroidSdkVersion instance = new AndroidSdkVersion();
    public static final Integer sdkInt;

    static {
        Integer num;
        try {
            Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get((Object) null);
            num = obj instanceof Integer ? (Integer) obj : null;
        } catch (Throwable ignored) {
            num = null;
        }
        // Only a positive reported level is kept
        sdkInt = num != null && num.intValue() > 0 ? num : null;
    }
}
