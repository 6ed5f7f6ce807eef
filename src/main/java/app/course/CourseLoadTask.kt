package app.course

import app.course2.CourseData
import app.iap.IapManager
import com.galmefen.iap.BillingType
import app.course2.FlatEventRef
import app.course2.FlatLessonRef
import app.course2.FlatString
import app.course2.FlatTaskRecord
import app.course2.FlatTaskRef
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.LessonEntityImpl
import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.ScoringPolicy
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.TaskEntityImpl
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import android.content.Context
import app.audio.SoundEffectPlayer
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Callable
import u5.CourseTask
import u5.SongRecord

/**
 * Background job run through Task.call, chosen by [kind] with [first] and [second]. Kind 0 builds
 * the [Course] from the course file ([second], a [CourseData]) with the [CourseComponents]
 * ([first]): resources first (handed to the components' resolver), then tasks with their events,
 * lessons with their tasks, and songs with the task of each pianist level. Kind 2 feeds UnzipInterceptor's
 * pipe, kind 5 is IapManager's billing query of one type, kind 9 loads SoundEffectPlayer's sounds.
 */
class CourseLoadTask(val kind: Int, val first: Any?, val second: Any?) : Callable<Any?> {

    override fun call(): Any? =
        when (kind) {
            0 -> {
                val components = first as CourseComponents
                val data = second as CourseData

                val resources = LinkedHashMap<String, Resource>()
                for (item in data.resources) {
                    val resource = MusicEventReader.readResource(item as FlatEventRef)
                    resources[resource.uid] = resource
                }
                components.courseStore.resources = resources

                val tasks = ArrayList<Task>()
                val tasksByUid = HashMap<String, Task>()
                for (item in data.tasks) {
                    val task = Task(readTask(item as FlatTaskRecord, resources))
                    tasks.add(task)
                    tasksByUid[task.uid] = task
                }

                val lessons = ArrayList<Lesson>()
                for (item in data.lessons) {
                    val flat = item as FlatLessonRef
                    // A task uid the file does not define is skipped.
                    val lessonTasks = flat.tasks().mapNotNull { tasksByUid[it] }
                    val lesson = Lesson(
                        LessonEntityImpl(
                            uid = flat.uid() ?: "",
                            title = flat.title(),
                            subtitle = flat.subtitle(),
                            premium = flat.premium(),
                            skippable = flat.skippable(),
                            number = flat.number(),
                            section = flat.section(),
                            pianistLevel = BaseCourseEntity.PianistLevel.fromString(flat.pianistLevel() ?: ""),
                            topics = flat.topics().mapNotNull { resources[it] },
                            tasks = lessonTasks,
                        )
                    )
                    lessonTasks.forEach { it.lesson = lesson }
                    lessons.add(lesson)
                }

                val songs = ArrayList<CourseTask>()
                for (item in data.songs) {
                    val flat = item as FlatTaskRef
                    val records = ArrayList<SongRecord>()
                    for (index in 0 until flat.recordsLength()) {
                        val record = flat.records(index)
                        val task = tasksByUid[record.value()] ?: continue
                        records.add(SongRecord(BaseCourseEntity.PianistLevel.fromString(record.key() ?: ""), task))
                    }
                    val resourceId = flat.resourceId()
                    songs.add(
                        CourseTask(
                            uid = flat.uid() ?: "",
                            genres = GenresOrKeywordsList(flat, 0).map { (it as FlatString).value() ?: "" },
                            keywords = GenresOrKeywordsList(flat, 1).map { it as String },
                            title = flat.title(),
                            resourceId = resourceId,
                            artist = flat.artist(),
                            coverUrl = resourceId?.let { components.courseStore.resourcePathById(it) },
                            records = records,
                        )
                    )
                }

                Course(tasks, lessons, songs, data.title)
            }
            5 -> {
                // The billing query of one type ([second]) for the IapManager ([first]): the type is
                // marked checked, then the details of its required products and the user's purchases.
                val manager = first as IapManager
                val billingType = second as BillingType
                manager.checkedBillingTypes.checkedStates[billingType]?.set(true)
                manager.store.productIdsFor(billingType)?.takeIf { it.isNotEmpty() }
                    ?.let { manager.billingController.queryProductsDetails(billingType, it.toSet()) }
                manager.billingController.queryPurchases(billingType, false)
            }
            2 -> {
                // UnzipInterceptor's zipped body ([first]) copied into the pipe ([second]) it unzips from, both closed after.
                (first as InputStream).use { input -> (second as OutputStream).use { input.copyTo(it) } }
            }
            9 -> {
                // SoundEffectPlayer's ([first]) sounds loaded into its pool from the raw resources of [second].
                val player = first as SoundEffectPlayer
                player.soundPool?.setOnLoadCompleteListener { _, sampleId, status -> player.loadedSounds[sampleId] = status == 0 }
                SoundEffectPlayer.Sound.values().forEach { sound ->
                    player.soundPool?.let { player.soundIds[sound] = it.load(second as Context, sound.resId, 1) }
                }
            }
            else -> throw UnsupportedOperationException("CourseLoadTask kind $kind")
        }

    companion object {

        /** A task's course data with its events, the resources it names looked up by uid. */
        @JvmStatic
        fun readTask(flat: FlatTaskRecord, resources: LinkedHashMap<String, Resource>): TaskEntityImpl {
            val events = ArrayList<CourseEventObject>()
            for (index in 0 until flat.eventsLength()) {
                MusicEventReader.readEvent(flat.events(index), resources)?.let { events.add(it) }
            }
            return TaskEntityImpl(
                uid = flat.uid() ?: "",
                title = flat.title(),
                subtitle = flat.subtitle(),
                premium = flat.premium(),
                skippable = flat.skippable(),
                type = Task.Type.fromString(flat.type() ?: "") ?: Task.Type.VIDEO,
                subtype = Task.Subtype.fromString(flat.subtype() ?: "") ?: Task.Subtype.GENERAL,
                staffType = Task.StaffType.fromString(flat.staffType() ?: ""),
                stopOnMissingKeystroke = flat.stopOnMissingKeystroke(),
                failOnMissingKeystrokes = flat.failOnMissingKeystrokes(),
                resources = flat.resources().mapNotNull { resources[it] },
                events = events,
                scoringPolicy = ScoringPolicy(flat.oneStar(), flat.twoStars(), flat.threeStars(), flat.abortThreshold()),
            )
        }
    }
}
