/*
 * Builds an int table once, at class load, indexed by PianistLevel ordinal, that gives each of the
 * five levels a case number from 1 (BEGINNER) to 5 (MASTER) for switch statements.
 */
package app.course3;

import com.galmefen.piano.keyboard.course.model.BaseCourseEntity;

public abstract class PianistLevelSwitchMap
{

    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$course$model$BaseCourseEntity$PianistLevel;

    static
    {
        // Sizing by values().length keeps every ordinal in range, and any slot not assigned below
        // stays 0, which matches no case.
        int[] map = new int[BaseCourseEntity.PianistLevel.values().length];

        // Each assignment is guarded on its own, so a constant missing at run time raises
        // NoSuchFieldError, is skipped, and leaves the other entries filled.
        try
        {
            map[BaseCourseEntity.PianistLevel.BEGINNER.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            map[BaseCourseEntity.PianistLevel.INTERMEDIATE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            map[BaseCourseEntity.PianistLevel.ADVANCED.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            map[BaseCourseEntity.PianistLevel.EXPERT.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            map[BaseCourseEntity.PianistLevel.MASTER.ordinal()] = 5;
        }
        catch (NoSuchFieldError ignored)
        {
        }

        $SwitchMap$com$galmefen$piano$keyboard$course$model$BaseCourseEntity$PianistLevel = map;
    }
}
