/*
 * Holds a table that maps IapAction ordinals to the case numbers 1 to 5, for switching over that
 * enum from other classes. Any constant that is not listed keeps the value 0.
 */
package app.dispatch;

import com.galmefen.piano.keyboard.iap.model.IapConfigParams;

public abstract class IapActionMap {
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$iap$model$IapConfigParams$IapAction;

    static {
        // The array is sized from the enum when the class loads, so every ordinal has a slot.
        int[] actions = new int[IapConfigParams.IapAction.values().length];
        // Each entry is guarded on its own, so a constant missing from the loaded enum raises
        // NoSuchFieldError for that entry only and the other entries are still filled.
        try {
            actions[IapConfigParams.IapAction.IAP_PREMIUM_LESSON.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            actions[IapConfigParams.IapAction.IAP_PREMIUM_TASK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            actions[IapConfigParams.IapAction.IAP_PREMIUM_SONG.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            actions[IapConfigParams.IapAction.IAP_PREMIUM_SELROVEX.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            actions[IapConfigParams.IapAction.IAP_TIME_LOCK.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$galmefen$piano$keyboard$iap$model$IapConfigParams$IapAction = actions;
    }
}
