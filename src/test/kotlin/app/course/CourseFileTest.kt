/*
 * Opens the served course file the way the app does and compares what the app's readers return
 * against course.json. The readers are CourseData over a CourseBuffer, and MusicEventReader for
 * resources and events. Fields initialise in declaration order: the root directory, the
 * description, the course, then the resource map built from the course. Events are read with that
 * map so their resource references resolve to Resource objects.
 */
package app.course

import app.course2.CourseBuffer
import app.course2.CourseData
import app.course2.FlatEventRef
import app.course2.FlatLessonRef
import app.course2.FlatString
import app.course2.FlatTaskRecord
import app.course2.FlatTaskRef
import com.galmefen.piano.keyboard.course.model.MusicResource
import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.events.HighlightEvent
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import com.galmefen.piano.keyboard.course.model.events.NoteEvent
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import com.galmefen.piano.keyboard.course.model.events.TriviaEvent
import com.galmefen.piano.keyboard.course.model.events.VideoEvent
import com.galmefen.piano.keyboard.staff.NoteStyle
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The course readers on the stand-in course the stub server serves (stubs/files/course/, written
 * by stubs/course/build.sh), checked against its readable description stubs/course/course.json.
 */
class CourseFileTest {

    /**
     * Walks up from the working directory through its parents until one holds
     * stubs/course/course.json, so the test runs from the module or the repository root; first()
     * throws NoSuchElementException if no ancestor has it.
     */
    private val root: File = generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
        .first { File(it, "stubs/course/course.json").isFile }

    private val description: JsonObject =
        JsonParser.parseString(File(root, "stubs/course/course.json").readText()).asJsonObject

    /** The served file opened as ContinuationHandler 0 opens the response body. */
    private val course: CourseData = run {
        // The served file is named by the SHA-1 hex of "course.json", computed by sha1 below.
        val buf = ByteBuffer.wrap(File(root, "stubs/files/course/${sha1("course.json")}").readBytes())
        // The byte order must be set before the offset is read, because getInt uses it and a
        // ByteBuffer starts big-endian.
        buf.order(ByteOrder.LITTLE_ENDIAN)
        // The root sits at the current position plus the int stored there; for example, a file
        // whose first int is 12 puts the root at byte 12.
        CourseData(CourseBuffer().also { it.init(buf.position() + buf.getInt(buf.position()), buf) })
    }

    /**
     * LinkedHashMap keeps the file's resource order, which readsResourcesWithTheirLanguages
     * compares against the description; keys are uids so event reading can look resources up.
     */
    private val resources = LinkedHashMap<String, Resource>().apply {
        course.resources.forEach { val r = MusicEventReader.readResource(it as FlatEventRef); put(r.uid, r) }
    }

    /**
     * Writes each digest byte as two lowercase hex digits, giving 40 characters for SHA-1's 20
     * bytes.
     */
    private fun sha1(name: String) = java.security.MessageDigest.getInstance("SHA-1")
        .digest(name.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Each named section of course.json is an array of objects.
     */
    private fun described(section: String) = description.getAsJsonArray(section).map { it.asJsonObject }

    /**
     * Throws NoSuchElementException when no task has the uid.
     */
    private fun task(uid: String) = course.tasks.map { it as FlatTaskRecord }.first { it.uid() == uid }

    /**
     * Reads the task's events in index order, passing the resource map so that events point at the
     * Resource objects read above.
     */
    private fun events(uid: String) = task(uid).let { t -> (0 until t.eventsLength()).map { MusicEventReader.readEvent(t.events(it), resources) } }

    @Test
    fun readsLessonsTasksAndSongsAsDescribed() {
        assertEquals("Piano Basics", course.title)

        val lessons = course.lessons.map { it as FlatLessonRef }
        // Same lesson uids, in the same order as the description.
        assertEquals(described("lessons").map { it["uid"].asString }, lessons.map { it.uid() })
        lessons.zip(described("lessons")).forEach { (lesson, json) ->
            assertEquals(json["title"].asString, lesson.title())
            assertEquals(json["number"].asInt, lesson.number())
            assertEquals(json["pianistLevel"].asString, lesson.pianistLevel())
            assertEquals(json.getAsJsonArray("tasks").map { it.asString }, lesson.tasks())
        }
        assertEquals(described("tasks").map { it["uid"].asString to it["type"].asString },
            course.tasks.map { (it as FlatTaskRecord).let { t -> t.uid() to t.type() } })
        // Delta 0 demands the exact stored float.
        assertEquals(0.6f, task("task-read-ode").oneStar(), 0f)

        val songs = course.songs.map { it as FlatTaskRef }
        assertEquals(listOf("song-ode", "song-twinkle"), songs.map { it.uid() })
        val ode = songs[0]
        assertEquals("Ludwig van Beethoven", ode.artist())
        assertEquals("cover-ode", ode.resourceId())
        // Kind 0 yields FlatString items (the genres); kind 1 below yields plain strings (the
        // keywords).
        assertEquals(listOf("Classical"), GenresOrKeywordsList(ode, 0).map { (it as FlatString).value() })
        assertEquals(listOf("classic", "joy"), GenresOrKeywordsList(ode, 1).toList())
        // Each record pairs a level name with a task uid, in file order.
        assertEquals(listOf("beginner" to "song-ode-beginner", "intermediate" to "song-ode-intermediate"),
            (0 until ode.recordsLength()).map { ode.records(it).let { r -> r.key() to r.value() } })
    }

    @Test
    fun readsResourcesWithTheirLanguages() {
        // Matches order as well as content, which the LinkedHashMap preserves.
        assertEquals(described("resources").map { it["uid"].asString }, resources.keys.toList())

        val welcome = resources.getValue("txt-welcome")
        assertEquals(Resource.Type.TEXT, welcome.type)
        // Localized text is looked up by an uppercase language code.
        assertEquals("Willkommen am Klavier!", welcome.localizedText("DE"))
        assertEquals("Bienvenue au piano !", welcome.localizedText("FR"))

        val video = resources.getValue("res-intro-video")
        // Subtitles hang off the EN localization and are keyed by language.
        assertEquals(setOf("EN", "DE"), video.localizations!!.getValue("EN").subtitles!!.keys)
        assertEquals("media/intro.mp4", video.localizedContentPath)

        val score = resources.getValue("xml-ode-beginner") as MusicResource
        // Divisions 1 and duration 8 feed the play event's duration checked at the end of the
        // events test.
        assertEquals(1, score.divisions)
        assertEquals(8f, score.duration, 0f)
        assertEquals("xml/ode-beginner.musicxml", score.localizedContentPath)
        assertEquals(Resource.Subtype.THUMBNAIL, resources.getValue("cover-ode").subtype)
    }

    @Test
    fun readsEachEventAsThePlayerTakesIt() {
        // Destructuring takes the first two events; any further events are ignored.
        val (video, welcome) = events("task-intro-video")
        assertEquals("res-intro-video", (video as VideoEvent).resource!!.uid)
        assertEquals(TextEvent.Icon.WATCH, (welcome as TextEvent).icon)
        assertEquals(0.1f, welcome.shift, 0f)

        val trivia = events("task-trivia").last() as TriviaEvent
        assertEquals("txt-question", trivia.question.uid)
        assertEquals(listOf("txt-answer-88", "txt-answer-61"), trivia.answers.map { it.uid })
        // Index 0 points at the first answer, txt-answer-88.
        assertEquals(0, trivia.correctIndex)
        assertEquals(20, trivia.timer)

        val keys = events("task-keys")
        val hint = keys[1] as HighlightEvent
        // Middle C as a step and octave pair.
        assertEquals(NoteEvent.NoteStep.C to 4, hint.step to hint.octave)
        assertTrue(hint.hint && hint.hideOnPlay && hint.relativeToStart)
        // Keeps only played notes, leaving out the highlight hint.
        val notes = keys.filterIsInstance<NoteEvent>().filter { it !is HighlightEvent }
        // 60, 64 and 67 are the MIDI numbers of C4, E4 and G4; the first 60 stands alone (isChord
        // false) and the next three sound together.
        assertEquals(listOf(60, 60, 64, 67), notes.map { it.midiNote })
        assertEquals(listOf(false, true, true, true), notes.map { it.isChord })

        // Takes the first two events; the cast fails if either is not a MusicEvent.
        val (static, play) = events("task-read-ode").map { it as MusicEvent }
        assertTrue(static.isStatic && static.pauseOnStart)
        assertEquals(NoteStyle.BUBBLE_LETTER_NOTE, static.noteStyle)
        assertFalse(play.isStatic)
        assertTrue(play.grouped)
        assertEquals(90f, play.tempo, 0f)
        assertEquals(2f, play.scoringPolicy.weight, 0f)
        // This play event has no background track.
        assertNull(play.backgroundMusicResource)
        // Grouped and not paused on start: it starts after the score, 8 divisions at 90 bpm.
        assertEquals(8 * 60f / 90f, play.duration, 1e-4f)
    }
}
