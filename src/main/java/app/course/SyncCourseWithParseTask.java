/*
 * Replaces the course manager's lesson and task lists with those from syncData. It then unlocks
 * lessons and tasks up to a computed lesson index and reports the newly unlocked uids through
 * parseManager. The index starts at the later of the last UNLOCKED and last COMPLETED lesson. It
 * moves one step further when that lesson is completed and the next is neither unlocked nor
 * completed. It is then raised to the forced level index and capped by the configured last
 * available level index. Afterwards the last unlocked lesson and task uids are stored, and when
 * notifyUpdate is set the list is republished.
 */
package app.course;

import logging.AppLogger;
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity;
import com.galmefen.piano.keyboard.course.model.Lesson;
import com.galmefen.piano.keyboard.course.model.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;

public final class SyncCourseWithParseTask implements Callable {

    public final CourseManager courseManager;
    public final Course syncData;
    /**
     * When true, call ends by passing the refreshed lesson list to courseManager.setLessons.
     */
    public final boolean notifyUpdate;

    public SyncCourseWithParseTask(CourseManager courseManager,
                         Course syncData,
                         boolean notifyUpdate) {
        super();
        this.courseManager = courseManager;
        this.syncData = syncData;
        this.notifyUpdate = notifyUpdate;
    }

    @Override
    public Object call() {
        // Clears and refills the manager's own list objects in place rather than replacing them,
        // so every holder of these lists sees the synced content.
        ArrayList<Lesson> lessons = courseManager.lessons;
        lessons.clear();
        lessons.addAll(syncData.getLessons());

        ArrayList<Task> tasks = courseManager.tasks;
        tasks.clear();
        tasks.addAll(syncData.getTasks());

        //
        // 0. debug
        //

        AppLogger logger = AppLogger.logger;
        logger.log("Syncing course with parse data. lessons size: " + lessons.size());

        //
        // 1. unlock first lesson and task
        //

        logger.log("unlocking first lessons and task");
        // firstOrNull yields null for an empty lesson list, so nothing is unlocked when syncData
        // has no lessons. Otherwise the first lesson is unlocked whatever the later steps decide.
        Lesson firstLesson = CollectionsKt.firstOrNull(lessons);
        if (firstLesson != null) {
            firstLesson.unlockAndSave();
            firstLesson.unlockFirstTask();
        }

        //
        // 2. unlock lessons according to the unlock level index
        //

        logger.log("handleCourseSyllabusChanged");
        logger.setTag("CourseManager");

        int highestUnlockedLessonIndex = courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED);
        int highestCompletedLessonIndex = courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.COMPLETED);
        logger.log("highestUnlockedLessonIndex: " + highestUnlockedLessonIndex
                + " highestCompletedLessonIndex: " + highestCompletedLessonIndex);

        // Takes the later of the two positions. For example, last UNLOCKED at 2 and last COMPLETED
        // at 4 give 4.
        int lastAvailableLessonIndex = Math.max(courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED),
                courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.COMPLETED));
        logger.setTag("CourseManager");
        logger.log("lastAvailableLessonIndex: " + lastAvailableLessonIndex);

        // getOrNull returns null for any index outside the list, including a negative one, so the
        // check below cannot fail on the lookup.
        Lesson lastAvailableLesson = CollectionsKt.getOrNull(lessons, lastAvailableLessonIndex);

        // The comparison with getLastIndex guarantees that index + 1 exists before get is called.
        // For example, with lessons 0 to 4 completed and lesson 5 locked, the index moves from 4
        // to 5.
        boolean lastAvailableIsCompletedButNextIsLocked =
                lastAvailableLessonIndex < CollectionsKt.getLastIndex(lessons) && lastAvailableLesson != null
                        && lastAvailableLesson.isCompleted() &&
                        !lessons.get(lastAvailableLessonIndex + 1).isUnlocked() &&
                        !lessons.get(lastAvailableLessonIndex + 1).isCompleted();

        if (lastAvailableIsCompletedButNextIsLocked) {
            logger.setTag("CourseManager");
            logger.log("lastAvailableIsCompletedButNextIsLocked = true");
            logger.setTag("CourseManager");
            logger.log("increasing lastAvailableLessonIndex by 1: " + (lastAvailableLessonIndex + 1));
            lastAvailableLessonIndex = lastAvailableLessonIndex + 1;
        }

        // Combined with max, the forced level index can only raise the index here, never lower it.
        int unlockLevelIndex = courseManager.parseManager.getForcedLevelIndex();
        lastAvailableLessonIndex = Math.max(unlockLevelIndex, lastAvailableLessonIndex);

        logger.setTag("CourseManager");
        logger.log("lastAvailableLessonIndex after forceLevelIndex: " + lastAvailableLessonIndex
                + " (abort unlocking if < 1)");
        // Below 1, no bulk unlocking happens. Only the first-lesson unlock from step 1 and the
        // bookkeeping after this block apply.
        if (lastAvailableLessonIndex >= 1) {
            int lastAvailableLevelIndex = courseManager.globalSettings.getLastAvailableLevelIndex();
            // The configured value caps the index. For example, index 7 with a cap of 5 becomes 5.
            lastAvailableLessonIndex = Math.min(lastAvailableLevelIndex, lastAvailableLessonIndex);
            logger.setTag("CourseManager");
            logger.log("config lastAvailableLevelIndex: "
                    + courseManager.globalSettings.getLastAvailableLevelIndex()
                    + ", set lastAvailableLessonIndex to: " + lastAvailableLessonIndex);

            logger.setTag("CourseManager");
            logger.log("unlock all lessons and tasks until last available index");

            // subList excludes its end, so lessons 0 to index - 1 are unlocked in bulk, copied
            // into a separate list first. The lesson at the index itself is handled after the
            // status updates.
            Iterable<Lesson> lastAvailableLessons = CollectionsKt.toList(lessons.subList(0, lastAvailableLessonIndex));

            ArrayList<Lesson> unlockedLessons = new ArrayList<>();
            for (Object element : lastAvailableLessons) {
                Lesson lesson = (Lesson) element;
                // Only lessons whose unlock() returns true are collected, and only their uids are
                // sent to parseManager below.
                if (lesson.unlock()) {
                    unlockedLessons.add(lesson);
                }
            }

            ArrayList<Task> allUnlockedTasks = new ArrayList<>();
            // Tasks are gathered from every lesson in the range, not only from the lessons just
            // collected.
            for (Lesson lesson : lastAvailableLessons) {
                allUnlockedTasks.addAll(lesson.getTasks());
            }

            ArrayList<Task> unlockedTasks = new ArrayList<>();
            for (Object element : allUnlockedTasks) {
                Task task = (Task) element;
                if (task.unlock()) {
                    unlockedTasks.add(task);
                }
            }

            // Update status of unlocked lessons and tasks on parse
            ArrayList<String> lessonUids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(unlockedLessons, 10));
            for (Lesson lesson : unlockedLessons) {
                lessonUids.add(lesson.getUid());
            }

            courseManager.parseManager.setLessonsStatus(lessonUids, BaseCourseEntity.Status.UNLOCKED);

            courseManager.clearFfTasks();

            ArrayList<String> taskUids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(unlockedTasks, 10));
            for (Task task : unlockedTasks) {
                taskUids.add(task.getUid());
            }

            courseManager.parseManager.setTasksStatus(taskUids, BaseCourseEntity.Status.UNLOCKED);

            logger.setTag("CourseManager");
            logger.log("unlock first task in last unlock lesson");
            // Uses the capped index. For example, index 5 bulk-unlocks lessons 0 to 4, then
            // unlocks lesson 5 and only its first task.
            Lesson lastAvailableLessonResolved = CollectionsKt.getOrNull(lessons, lastAvailableLessonIndex);
            if (lastAvailableLessonResolved != null) {
                lastAvailableLessonResolved.unlockAndSave();
                lastAvailableLessonResolved.unlockFirstTask();
            }
        }
        // Recomputed after the unlocking above, so the stored index reflects the statuses just
        // changed.
        int lastUnlockLessonIndex = courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED);
        courseManager.parseManager.setLastUnlockLessonIndex(lastUnlockLessonIndex);

        Lesson lastUnlockLesson = CollectionsKt.getOrNull(lessons, courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED));
        if (lastUnlockLesson != null) {
            courseManager.parseManager.setLastUnlockLessonUid(lastUnlockLesson.getUid());

            List<Task> tasks1 = lastUnlockLesson.getTasks();
            // The task index comes from the manager and is applied to the last unlocked lesson's
            // tasks. When that index is out of range, getOrNull returns null and no task uid is
            // stored.
            int lastUnlockedTaskIndex = courseManager.getUnlockedTaskIndex();
            Task task = CollectionsKt.getOrNull(tasks1, lastUnlockedTaskIndex);
            if (task != null) {
                courseManager.parseManager.setLastUnlockTaskUid(task.getUid());
            }
        }

        courseManager.clearFfTasks();

        //
        // 3. post lessons update
        //

        if (notifyUpdate) {
            // Hands back the same list object the manager already holds, now refilled and updated.
            courseManager.setLessons(lessons);

            AppLogger.logger.log("post lessons update after complete");
        }

        return null;
    }
}
