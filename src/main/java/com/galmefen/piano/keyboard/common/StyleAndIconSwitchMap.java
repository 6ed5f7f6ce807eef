/*
 * Builds two lookup arrays at class initialization, one from TopMessageView.Style ordinals to case
 * numbers 1 to 3 and one from TextEvent.Icon ordinals to 1 to 14, so switch code can branch on
 * either enum by array index. The two arrays are filled independently, each sized to its own
 * enum's constant count.
 */
package com.galmefen.piano.keyboard.common;

import com.galmefen.piano.keyboard.course.model.events.TextEvent;

public abstract class StyleAndIconSwitchMap {

    // Map enum ordinals to the case indices used by switch statements.
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$common$TopMessageView$Style;
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$course$model$events$TextEvent$Icon;

    static {
        // Any Style constant not listed below keeps 0, which matches none of the numbers 1 to 3.
        int[] styleMapping = new int[TopMessageView.Style.values().length];
        // Each assignment has its own try, so a Style constant that cannot be resolved raises
        // NoSuchFieldError only for its own slot and the other entries are still set.
        try {
            styleMapping[TopMessageView.Style.MIDI_CONNECTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            styleMapping[TopMessageView.Style.KEYBOARD_TASK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            styleMapping[TopMessageView.Style.STATIC_STAFF_TASK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$common$TopMessageView$Style = styleMapping;
        // Filled after the Style array is published; a failed icon entry affects neither the Style
        // map nor the other icons, and an unlisted icon stays 0.
        int[] iconMapping = new int[TextEvent.Icon.values().length];
        try {
            iconMapping[TextEvent.Icon.INFO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.IDEA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.QUESTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.TOUCH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.PLAY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.WATCH.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.LISTEN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.VOICE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.SUCCESS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.FAILURE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.COMPLETE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.XML_DONE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.MIDI_CONNECTED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            iconMapping[TextEvent.Icon.MIDI_DISCONNECTED.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$course$model$events$TextEvent$Icon = iconMapping;
    }
}
