/*
 * Builds, at class load, a table indexed by NoteType ordinal that numbers the fourteen listed
 * constants 1 to 14 in written order, from T1024 through MAXIMA; any constant not listed reads 0.
 */
package app.staff;

import com.galmefen.piano.keyboard.staff.NoteType;

// NoteType の ordinal から switch の分岐番号への対応表
public abstract class NoteTypeOrdinalMap {
    /**
     * Example: map[NoteType.QUARTER.ordinal()] is 9 and map[NoteType.MAXIMA.ordinal()] is 14.
     */
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$staff$NoteType;

    static {
        // Sized from values() so every ordinal is a valid index.
        int[] map = new int[NoteType.values().length];
        // Each assignment is guarded on its own, so a constant missing at run time leaves only its
        // own slot at 0 instead of aborting the static initializer.
        try {
            map[NoteType.T1024.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.T512.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.T256.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.T128.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.T64.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.T32.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.SIXTEENTH.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.EIGHTH.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.QUARTER.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.HALF.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.WHOLE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.BREVE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.LONG.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            map[NoteType.MAXIMA.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$staff$NoteType = map;
    }
}
