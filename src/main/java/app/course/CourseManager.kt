/*
 * Fetches a course description over HTTP, parses it on a background thread and publishes lessons
 * as LiveData. fetchCourse replaces the configured file name with its SHA-1 hex and puts a single
 * new UnzipInterceptor on the shared client builder. It then chains ContinuationHandler and
 * CourseContinuation kind 1, which stores courseModel and calls createCourse. createCourse runs
 * CourseLoadTask and then CourseContinuation kind 0, which loads the new songs into the selrovex
 * manager. The lookup methods read the lessons and tasks lists, and the index lookups fall back to
 * 0 when nothing matches.
 */
package app.course

import com.galmefen.piano.keyboard.PAApp

import android.os.Build
import androidx.lifecycle.MutableLiveData
import app.di.CoreServiceProvider
import app.dispatch.SelectorFunction
import app.net.fetch
import okhttp3.OkHttpClient
import app.selrovex.SelrovexManager
import app.support.AppHolder
import app.tasks.ContinuationHandler
import app.tasks.SelectorPredicate
import app.tasks.UnzipInterceptor
import bolts.Continuation
import bolts.Task as BoltsTask
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.parse.ParseManager
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import logging.AppLogger
import app.session.CourseSession
import util.ListUtils

class CourseManager(
    @JvmField val globalSettings: GlobalSettings,
    @JvmField val parseManager: ParseManager,
    val selrovexManager: SelrovexManager,
    val userDefaults: UserDefaults,
) : MutableLiveData<List<Lesson>?>() {

    /**
     * One client builder is shared by every fetch, which is why fetchCourse removes old
     * interceptors before it adds one.
     */
    val builderHolder = CourseSession().apply {
        val component = PAApp.component
        builder = CoreServiceProvider.createHttpClient(component.appHolder as AppHolder)
        userDefaults = component.userDefaultsProvider.get() as UserDefaults
    }

    val courseMapper = CourseComponents()

    /**
     * Set by CourseContinuation kind 1 after a fetch succeeds; createCourse throws while it is
     * still null.
     */
    var courseModel: app.course2.CourseData? = null

    @JvmField val lessons = ArrayList<Lesson>()
    @JvmField val tasks = ArrayList<Task>()

    fun fetchCourse(): BoltsTask<Any?> {
        AppLogger.logger.log(" ")

        // A missing path makes fetchCourse throw at once, not return a faulted task.
        val courseUrl = globalSettings.courseConfigurationPath
            ?: throw Exception("failed to get course path from config")

        AppLogger.logger.run {
            tag("CourseManager")
            log("fetching course from: $courseUrl")
        }

        val cachePeriod = userDefaults.shouldRefetchCourse
        val holder = builderHolder
        // When there is no slash, lastIndexOf gives -1, so nameStart is 0 and the whole URL is the
        // file name. For "a/b/c.zip", nameStart is 4 and the file name is "c.zip".
        val nameStart = courseUrl.lastIndexOf("/") + 1
        val fileName = courseUrl.substring(nameStart)
        // The course file is requested under the SHA-1 hex digest of its file name.
        val courseHash: String? = try {
            val digest = MessageDigest.getInstance("SHA-1")
            digest.update(fileName.toByteArray(Charset.defaultCharset()))
            val bytes = digest.digest()
            val hexDigits = charArrayOf(
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
            )
            // Each byte needs two hex characters, so a 20-byte SHA-1 digest gives 40 characters.
            val hex = CharArray(bytes.size shl 1)
            var pos = 0
            for (value in bytes) {
                // The high nibble goes first. The mask is applied before the shift so a negative
                // byte stays in range, for example byte -1 gives "ff".
                hex[pos++] = hexDigits[(value.toInt() and 0xf0) ushr 4]
                hex[pos++] = hexDigits[value.toInt() and 0xf]
            }
            String(hex)
        } catch (e: NoSuchAlgorithmException) {
            null
        }
        val baseUrl = courseUrl.substring(0, nameStart)
        val finalUrl = baseUrl.plus(courseHash)

        // Drop any previously added unzip interceptor before adding a fresh one.
        if (Build.VERSION.SDK_INT >= 24) {
            holder.builder.interceptors().removeIf(
                SelectorPredicate(SelectorFunction(1))
            )
        } else {
            // filter first builds a separate list, so removeAll does not change the list while it
            // is being scanned.
            builderHolder.builder.interceptors().removeAll(
                holder.builder.interceptors().filter { it is UnzipInterceptor }
            )
        }

        // This is added only after the removal step, so repeated fetches do not stack unzip
        // interceptors.
        holder.builder.interceptors().add(UnzipInterceptor())

        // Both continuations run on Bolts' immediate executor; the second chains course creation onto
        // the fetched model.
        return holder.builder.build().fetch(finalUrl, null, null, cachePeriod)
            .onSuccess(ContinuationHandler(builderHolder, 0))
            .onSuccessTask(CourseContinuation(1, this) as Continuation<Any?, BoltsTask<Any?>>)
    }

    fun createCourse(): BoltsTask<Any?> =
        courseModel?.let {
            AppLogger.logger.run {
                tag("CourseManager")
                log("Will create course from model.")
            }
            // The check on courseModel throws before any task is created. Parsing then runs on the
            // background executor.
            val loadTask = CourseLoadTask(0, courseMapper, it)
            val loadedCourse = BoltsTask.call(loadTask, BoltsTask.BACKGROUND_EXECUTOR)
            loadedCourse.onSuccess(CourseContinuation(0, this))
        } ?: throw Exception("cannot create course, courseModel is null")

    fun clearFfTasks() {
        lessons.forEach {
            it.clearFFTasksIfNeeded()
        }
    }

    val unlockedTaskIndex: Int get() {
        // Picks the last UNLOCKED lesson, or lesson 0 if none is unlocked, and reads its highest
        // unlocked task index, mapping -1 to 0. lessons must not be empty, or the indexing throws.
        val index = (lessons[indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED)] as Lesson)
            .highestUnlockedTaskIndex

        return if (index != -1) index else 0
    }

    fun indexOfLesson(lesson: Lesson): Int = lessons.indexOf(lesson)

    /**
     * Falls back to 0 when no lesson has the status. With a non-empty list, the result is
     * therefore always a valid index.
     */
    fun indexOfLastWithStatus(status: BaseCourseEntity.Status): Int {
        val index = lessons.indexOfLast { it.status == status }

        return if (index != -1) index else 0
    }

    fun findLessonByUid(lessonUid: String): Lesson? =
        lessons.firstOrNull { it.uid == lessonUid }

    fun findTaskByUid(taskId: String): Task? =
        tasks.firstOrNull { it.uid == taskId }

    /**
     * Returns null once the index reaches lastAvailableLevelIndex. A lesson that is not in the
     * list has index -1, which passes this check.
     */
    fun getNextLesson(lesson: Lesson): Lesson? =
        indexOfLesson(lesson)
            .takeIf { it < globalSettings.lastAvailableLevelIndex }
            ?.let { ListUtils.elementAfter(it, lessons) as Lesson? }

    /**
     * A null list leaves the selrovex lessons untouched but is still posted.
     */
    fun setLessons(newLessons: List<Lesson>?) {
        // The selrovex lessons are updated right away, on the caller's thread, before observers
        // are notified.
        newLessons?.run {
            selrovexManager.lessons.also {
                it.clear()
                it.addAll(newLessons)
            }
        }

        // postValue hands the value to the main thread later, so this can be called from a
        // background thread.
        postValue(newLessons)
    }
}
