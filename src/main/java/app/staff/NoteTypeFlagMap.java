/*
 * Builds, at class load, a table indexed by NoteType ordinal that gives WHOLE through SIXTEENTH
 * the numbers 1 to 5; every other constant reads 0.
 */
package app.staff;

import com.galmefen.piano.keyboard.staff.NoteType;

// NoteType の ordinal から switch の分岐番号への対応表
public abstract class NoteTypeFlagMap {
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$staff$NoteType;

    static {
        int[] map = new int[NoteType.values().length];
        // If a listed constant is missing at run time, its NoSuchFieldError is caught so that slot
        // stays 0 and class initialization still completes.
        try {
            map[NoteType.WHOLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.HALF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.QUARTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.EIGHTH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.SIXTEENTH.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$staff$NoteType = map;
    }
}
