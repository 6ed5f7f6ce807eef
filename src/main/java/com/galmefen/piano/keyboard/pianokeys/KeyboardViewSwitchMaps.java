/*
 * Builds, once at class initialisation, arrays indexed by ordinal that turn KeyboardView.KbdStyle
 * and KeyOverlayState constants into case numbers for switch statements; unmapped ordinals keep
 * the default 0.
 */
package com.galmefen.piano.keyboard.pianokeys;

// ordinal lookup tables for switches over KeyboardView enums
public abstract class KeyboardViewSwitchMaps {
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$pianokeys$KeyboardView$KbdStyle;
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$pianokeys$KeyboardView$KeyOverlayState;

    static {
        int[] styleMap = new int[KeyboardView.KbdStyle.values().length];
        // Each entry has its own try, so a constant absent at run time throws NoSuchFieldError and
        // leaves just that slot at 0 rather than failing initialisation.
        try {
            styleMap[KeyboardView.KbdStyle.KEYBOARD_TASK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$pianokeys$KeyboardView$KbdStyle = styleMap;
        // Example: EXT_WRONG maps to 2 whatever its ordinal is.
        int[] overlayMap = new int[KeyboardView.KeyOverlayState.values().length];
        try {
            overlayMap[KeyboardView.KeyOverlayState.EXT_CORRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            overlayMap[KeyboardView.KeyOverlayState.EXT_WRONG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$pianokeys$KeyboardView$KeyOverlayState = overlayMap;
    }
}
