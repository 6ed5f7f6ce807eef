/*
 * Builds, once when the class loads, a table from each CourseEventObject.Type ordinal to a case
 * number from 1 (VIDEO) to 9 (TRIVIA), so a switch over the enum can branch on a plain int. Each
 * entry is set in its own try block, so a NoSuchFieldError for one constant skips only that entry.
 */
package app.course;

import com.galmefen.piano.keyboard.course.model.events.CourseEventObject;

public abstract class CourseEventTypeSwitchMap {
    /**
     * Indexed by ordinal. A slot that is never assigned stays 0, which matches none of the case
     * numbers 1 to 9.
     */
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$course$model$events$CourseEventObject$Type;

    static {
        // Sized from values().length, so every ordinal present at load time is a valid index.
        int[] map = new int[CourseEventObject.Type.values().length];
        try {
            map[CourseEventObject.Type.VIDEO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CourseEventObject.Type.AUDIO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CourseEventObject.Type.TEXT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[CourseEventObject.Type.NOTE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[CourseEventObject.Type.HIGHLIGHT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[CourseEventObject.Type.MUSIC.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[CourseEventObject.Type.QUESTION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[CourseEventObject.Type.MUSICSTATIC.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            map[CourseEventObject.Type.TRIVIA.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$course$model$events$CourseEventObject$Type = map;
    }
}
