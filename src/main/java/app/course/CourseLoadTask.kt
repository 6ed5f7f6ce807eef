package app.course

import app.course2.CourseBuffer
import app.course2.CourseData
import app.course2.FlatEventRef
import app.course2.FlatLanguageRef
import app.course2.FlatLessonRef
import app.course2.FlatString
import app.course2.FlatTaskRecord
import app.course2.FlatTaskRef
import app.course2.FlatTopicRef
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.LessonEntityImpl
import com.galmefen.piano.keyboard.course.model.LocalizeContent
import com.galmefen.piano.keyboard.course.model.MusicResource
import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.ScoringPolicy
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.TaskEntityImpl
import com.galmefen.piano.keyboard.course.model.events.AudioEvent
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.HighlightEvent
import com.galmefen.piano.keyboard.course.model.events.NoteEvent
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import com.galmefen.piano.keyboard.course.model.events.TriviaEvent
import com.galmefen.piano.keyboard.course.model.events.VideoEvent
import java.util.Locale
import java.util.concurrent.Callable
import u5.CourseTask
import u5.SongRecord

/**
 * Background job run through Task.call, chosen by [kind] with [first] and [second]. Kind 0 builds
 * the [Course] from the course file ([second], a [CourseData]) with the [CourseComponents]
 * ([first]): resources first (handed to the components' resolver), then tasks with their events,
 * lessons with their tasks, and songs with the task of each pianist level.
 */
class CourseLoadTask(val kind: Int, val first: Any?, val second: Any?) : Callable<Any?> {

    override fun call(): Any? =
        when (kind) {
            0 -> {
                val components = first as CourseComponents
                val data = second as CourseData

                val resources = LinkedHashMap<String, Resource>()
                for (item in data.resources) {
                    val resource = readResource(item as FlatEventRef)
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
            else -> throw UnsupportedOperationException("CourseLoadTask kind $kind")
        }

    companion object {

        /** A resource with its languages (keys upper-cased, as Resource looks them up). */
        @JvmStatic
        fun readResource(flat: FlatEventRef): Resource {
            val uid = flat.uid() ?: ""
            val type = Resource.Type.fromString(flat.type() ?: "") ?: Resource.Type.TEXT
            val localizations = LinkedHashMap<String, LocalizeContent>()
            for (item in LocalizationsOrSubtitlesList(flat, 0)) {
                val language = item as FlatLanguageRef
                val subtitles = LinkedHashMap<String, String>()
                for (entry in LocalizationsOrSubtitlesList(language, 1)) {
                    val subtitle = entry as FlatTopicRef
                    subtitles[(subtitle.language() ?: "").uppercase(Locale.ROOT)] = subtitle.path() ?: ""
                }
                localizations[(language.language() ?: "").uppercase(Locale.ROOT)] = LocalizeContent(
                    contentPath = language.contentPath(),
                    duration = language.duration(),
                    text = language.text(),
                    subtitles = subtitles.ifEmpty { null },
                )
            }
            if (type == Resource.Type.MUSIC) {
                return MusicResource(
                    uid,
                    type,
                    (localizations["EN"] ?: localizations.values.firstOrNull())?.contentPath,
                    flat.songId() ?: "",
                    flat.divisions(),
                    flat.duration(),
                )
            }
            return Resource(
                uid,
                type,
                flat.prefetched(),
                localizations,
                flat.subtype()?.let { Resource.Subtype.fromString(it) },
            )
        }

        @JvmStatic
        fun readTask(flat: FlatTaskRecord, resources: LinkedHashMap<String, Resource>): TaskEntityImpl {
            val events = ArrayList<CourseEventObject>()
            for (index in 0 until flat.eventsLength()) {
                readEvent(flat.events(index), resources)?.let { events.add(it) }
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

        /**
         * One event by its type name; a type the player has no event class for gives null. Music
         * and note events are read by [MusicEventReader], a static music event being the first
         * event of its group.
         */
        @JvmStatic
        fun readEvent(event: CourseBuffer, resources: LinkedHashMap<String, Resource>): CourseEventObject? {
            val type = CourseEventObject.Type.fromString(event.stringField(6) ?: "") ?: return null
            val uid = event.motive() ?: ""
            val duration = event.floatField(8)
            val shift = event.accuracy()
            val relativeToStart = event.silence()
            val resource = MusicEventReader.findResource(event, resources)
            return when (type) {
                CourseEventObject.Type.VIDEO -> VideoEvent(uid, duration, resource!!, shift, relativeToStart)
                CourseEventObject.Type.AUDIO -> AudioEvent(
                    uid, duration, resource!!, shift, relativeToStart,
                    AudioEvent.PlayPolicy.fromString(event.stringField(50) ?: ""),
                )
                CourseEventObject.Type.TEXT -> TextEvent(
                    uid, resource, shift, duration, relativeToStart,
                    dismiss = event.boolField(16),
                    icon = TextEvent.Icon.fromString(event.stringField(22) ?: ""),
                )
                CourseEventObject.Type.NOTE -> MusicEventReader.readNoteEvent(event)
                CourseEventObject.Type.HIGHLIGHT -> HighlightEvent(
                    uid,
                    NoteEvent.NoteStep.fromInt(event.tableField(18, CourseBuffer())?.intField(4) ?: 0),
                    event.intField(20),
                    shift,
                    relativeToStart,
                    duration,
                    hint = event.boolField(24),
                    hideOnPlay = event.boolField(26),
                    dismiss = event.boolField(16),
                )
                CourseEventObject.Type.MUSIC -> MusicEventReader.readMusicEvent(event, resources, false)
                CourseEventObject.Type.MUSICSTATIC -> MusicEventReader.readMusicEvent(event, resources, true)
                CourseEventObject.Type.QUESTION, CourseEventObject.Type.TRIVIA -> TriviaEvent(
                    uid, resource, shift, relativeToStart,
                    ScoringPolicy(event.stringField(50) ?: ""),
                    question = resources[event.tableField(28, FlatString())?.value()]!!,
                    answers = (0 until event.vectorSize(30)).mapNotNull {
                        resources[event.tableAt(30, it, FlatString()).value()]
                    },
                    correctIndex = event.intField(32),
                    timer = event.intField(34),
                )
                else -> null
            }
        }
    }
}
