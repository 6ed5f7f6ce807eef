/*
 * Builds, at class initialisation, one array indexed by Task.Type ordinal that gives case numbers
 * 1 to 4 for MUSIC, VIDEO, KEYBOARD and FAST_FORWARD. Other types stay 0, and a constant missing
 * at run time is skipped through its NoSuchFieldError catch.
 */
package com.galmefen.piano.keyboard.tasks.player;

import com.galmefen.piano.keyboard.course.model.Task;

// ordinal lookup table for switches over Task.Type
public abstract class TaskTypeSwitchMap {
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$course$model$Task$Type;

    static {
        int[] typeMap = new int[Task.Type.values().length];
        try {
            typeMap[Task.Type.MUSIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[Task.Type.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[Task.Type.KEYBOARD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[Task.Type.FAST_FORWARD.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$course$model$Task$Type = typeMap;
    }
}
