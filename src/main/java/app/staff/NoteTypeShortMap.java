/*
 * Builds, at class load, a NoteType ordinal table with QUARTER 1, EIGHTH 2 and SIXTEENTH 3; every
 * other constant, WHOLE and HALF included, reads 0. A missing constant's NoSuchFieldError is
 * swallowed.
 */
package app.staff;

import com.galmefen.piano.keyboard.staff.NoteType;

// NoteType の ordinal から switch の分岐番号への対応表
public abstract class NoteTypeShortMap {
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$staff$NoteType;

    static {
        int[] map = new int[NoteType.values().length];
        try {
            map[NoteType.QUARTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.EIGHTH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.SIXTEENTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$staff$NoteType = map;
    }
}
