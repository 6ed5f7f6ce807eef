/*
 * Table from NewVersionAlertResult ordinals to case numbers, built once when the class loads:
 * CONTINUE maps to 1, FORCE_UPDATE maps to 2, and any other constant stays 0.
 */
package app.dispatch;

import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol.NewVersionAlertResult;

public abstract class NewVersionResultMap {
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$inappupdate$InAppUpdateProtocol$NewVersionAlertResult;

    static {
        int[] results = new int[NewVersionAlertResult.values().length];
        // Each entry is guarded separately, so a missing constant skips only its own entry.
        try {
            results[NewVersionAlertResult.CONTINUE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            results[NewVersionAlertResult.FORCE_UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$galmefen$piano$keyboard$inappupdate$InAppUpdateProtocol$NewVersionAlertResult = results;
    }
}
