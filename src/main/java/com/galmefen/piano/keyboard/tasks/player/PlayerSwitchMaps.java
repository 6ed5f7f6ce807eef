/*
 * Builds, once at class initialisation, three ordinal-indexed arrays that turn
 * ManagementEvent.Subtype, CourseEventObject.Type and Task.Type constants into case numbers for
 * switch statements. Each array is sized from its enum's values(). Each mapping is guarded by its
 * own NoSuchFieldError catch, so a constant missing at run time only leaves its slot at 0, and
 * every unlisted constant also stays 0. The numbering is per array and follows the order listed
 * here, independent of ordinal.
 */
package com.galmefen.piano.keyboard.tasks.player;

import com.galmefen.piano.keyboard.course.model.Task;
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject;
import com.galmefen.piano.keyboard.course.model.events.ManagementEvent;

// ordinal lookup tables for the player's enum switches
public abstract class PlayerSwitchMaps {
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$course$model$events$ManagementEvent$Subtype;
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$course$model$events$CourseEventObject$Type;
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$course$model$Task$Type;

    static {
        int[] subtypeMap = new int[ManagementEvent.Subtype.values().length];
        try {
            subtypeMap[ManagementEvent.Subtype.END.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            subtypeMap[ManagementEvent.Subtype.PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            subtypeMap[ManagementEvent.Subtype.RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$course$model$events$ManagementEvent$Subtype = subtypeMap;
        // Only five event types get numbers here, unlike the separate CourseEventObject.Type table
        // in CourseEventTypeSwitchMap, so the two must not be swapped: AUDIO is 4 here but 1
        // there.
        int[] eventTypeMap = new int[CourseEventObject.Type.values().length];
        try {
            eventTypeMap[CourseEventObject.Type.MANAGEMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            eventTypeMap[CourseEventObject.Type.QUESTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            eventTypeMap[CourseEventObject.Type.VIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            eventTypeMap[CourseEventObject.Type.AUDIO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            eventTypeMap[CourseEventObject.Type.MUSIC.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$course$model$events$CourseEventObject$Type = eventTypeMap;
        // The same holds for Task.Type: VIDEO is 1 here, while TaskTypeSwitchMap gives it 2.
        int[] taskTypeMap = new int[Task.Type.values().length];
        try {
            taskTypeMap[Task.Type.VIDEO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            taskTypeMap[Task.Type.KEYBOARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            taskTypeMap[Task.Type.MUSIC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$course$model$Task$Type = taskTypeMap;
    }
}
