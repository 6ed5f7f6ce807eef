/*
 * Builds, at class load, a NoteType ordinal table with WHOLE at 1, HALF at 2 and 0 elsewhere; a
 * constant missing at run time leaves its slot 0.
 */
package app.staff;

import com.galmefen.piano.keyboard.staff.NoteType;

// NoteType の ordinal から switch の分岐番号への対応表
public abstract class NoteTypeWholeHalfMap {
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$staff$NoteType;

    static {
        int[] map = new int[NoteType.values().length];
        try {
            map[NoteType.WHOLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.HALF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$staff$NoteType = map;
    }
}
