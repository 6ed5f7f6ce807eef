/*
 * Fills, at class initialisation, one array indexed by CourseEventObject.Type ordinal, so that a
 * switch over event type can branch on case numbers 1 to 8 for AUDIO through NOTE. The slot of any
 * other type stays 0, which matches none of those cases.
 */
package com.galmefen.piano.keyboard.tasks.player;

import com.galmefen.piano.keyboard.course.model.events.CourseEventObject;

// ordinal lookup table for switches over CourseEventObject.Type
public abstract class CourseEventTypeSwitchMap {
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$course$model$events$CourseEventObject$Type;

    static {
        // Sized from values(), so every ordinal is a valid index even if the enum gains constants.
        int[] typeMap = new int[CourseEventObject.Type.values().length];
        // Example: if AUDIO had ordinal 3, typeMap[3] would become 1.
        try {
            typeMap[CourseEventObject.Type.AUDIO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[CourseEventObject.Type.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[CourseEventObject.Type.MUSIC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[CourseEventObject.Type.HIGHLIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[CourseEventObject.Type.TEXT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[CourseEventObject.Type.QUESTION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[CourseEventObject.Type.TRIVIA.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[CourseEventObject.Type.NOTE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$course$model$events$CourseEventObject$Type = typeMap;
    }
}
