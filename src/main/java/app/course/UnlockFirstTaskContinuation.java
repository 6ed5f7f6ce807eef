/*
 * Continuation that ignores the preceding task's result or error and always returns Unit. Any
 * change happens only when index is a valid position in courseManager.lessons.
 */
package app.course;

import logging.AppLogger;
import bolts.Continuation;
import bolts.Task;
import com.galmefen.piano.keyboard.course.model.Lesson;

import kotlin.Unit;

/**
 * Runs after a preceding Task: unlocks the first task of the lesson at index, then republishes
 * the lesson list.
 */
public final class UnlockFirstTaskContinuation implements Continuation {
    public final int index;
    public final CourseManager courseManager;

    public UnlockFirstTaskContinuation(int index, CourseManager courseManager) {
        super();
        this.index = index;
        this.courseManager = courseManager;
    }

    @Override
    public Object then(Task task2) {
        // Both a negative index and one equal to the list size fall here, leaving the lessons
        // untouched.
        if (index < 0 || index >= courseManager.lessons.size()) {
            return Unit.INSTANCE;
        }

        Lesson lesson = courseManager.lessons.get(index);
        lesson.unlockFirstTask();

        // Passes the manager's own list back to setLessons after the change, without copying it.
        courseManager.setLessons(courseManager.lessons);

        AppLogger.logger.log("post lessons update after ff and unlocking first task");

        return Unit.INSTANCE;
    }
}
