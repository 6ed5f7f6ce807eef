/*
 * Builds, once at class initialization, a lookup array from ActionType ordinals to case numbers 1
 * to 4, so that switch code can branch on an ActionType by array index.
 */
package com.galmefen.piano.keyboard.boarding.model;

public abstract class OnBoardingActionSwitchMap {

    // Maps ActionType ordinals to the case indices used by switch statements.
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$boarding$model$OnBoardingModel$Question$Answer$Action$ActionType;

    static {
        // Sized to the enum's constant count at run time, so every ordinal is a valid index; any
        // constant not listed below keeps 0, which matches none of the numbers 1 to 4.
        int[] mapping = new int[OnBoardingModel.Question.Answer.Action.ActionType.values().length];
        try {
            // If MIC_PERMISSION cannot be resolved when this runs, the NoSuchFieldError is
            // swallowed and the remaining entries are still filled; each try below works the same
            // way.
            mapping[OnBoardingModel.Question.Answer.Action.ActionType.MIC_PERMISSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[OnBoardingModel.Question.Answer.Action.ActionType.INPUT_SELECTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[OnBoardingModel.Question.Answer.Action.ActionType.BQ.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[OnBoardingModel.Question.Answer.Action.ActionType.USER_EXPERIENCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$galmefen$piano$keyboard$boarding$model$OnBoardingModel$Question$Answer$Action$ActionType = mapping;
    }
}
