/*
 * Builds course events and resources from flat table buffers. Each field is located by
 * fieldOffset, and a zero offset means the field is absent, so a default is used instead.
 * readEvent reads the event's type name and the fields shared by all events, then builds the
 * matching event class, handing note and music events to readNoteEvent and readMusicEvent. Events
 * find their resources through findResource and other key lookups in the caller's uid-to-Resource
 * map. readResource turns a flat resource record into either a MusicResource or a general
 * Resource. The companion functions keep no state between calls.
 */
package app.course

import app.course2.CourseBuffer
import app.course2.FlatEventRef
import app.course2.FlatLanguageRef
import app.course2.FlatString
import app.course2.FlatTopicRef
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.LocalizeContent
import com.galmefen.piano.keyboard.course.model.MusicResource
import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.ScoringPolicy
import com.galmefen.piano.keyboard.course.model.events.AudioEvent
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.HighlightEvent
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import com.galmefen.piano.keyboard.course.model.events.NoteEvent
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import com.galmefen.piano.keyboard.course.model.events.TriviaEvent
import com.galmefen.piano.keyboard.course.model.events.VideoEvent
import com.galmefen.piano.keyboard.staff.NoteStyle
import java.util.Locale

class MusicEventReader(val settings: GlobalSettings) {

    companion object {
        /**
         * Finds the resource associated with the given event in the [resources] map.
         */
        @JvmStatic
        fun findResource(eventBuffer: CourseBuffer, resources: LinkedHashMap<String, Resource>): Resource? {
            // Field 10 holds a string reference. indirect follows it from the field's absolute
            // position (buffer position plus field offset); when the field is absent the key is
            // null and the lookup returns null.
            val resourceOffset = eventBuffer.fieldOffset(10)
            val resourceKey = if (resourceOffset != 0) {
                FlatString().also { it.init(eventBuffer.indirect(resourceOffset + eventBuffer.position), eventBuffer.buffer) }
            } else {
                null
            }
            return resources[resourceKey?.value()]
        }

        /**
         * Reads a [MusicEvent] from the given [CourseBuffer].
         */
        @JvmStatic
        fun readMusicEvent(
            buffer: CourseBuffer,
            resources: LinkedHashMap<String, Resource>,
            isFirstEvent: Boolean,
        ): MusicEvent {
            // The tempo float at field 48 defaults to 0.0 when absent, and that value goes into
            // both the multiplier and the event.
            val minutesPerBeatOffset = buffer.fieldOffset(48)
            val minutesPerBeat: Float = if (minutesPerBeatOffset != 0) {
                buffer.buffer.getFloat(minutesPerBeatOffset + buffer.position)
            } else {
                0.0f
            }
            // A missing or non-music resource makes this cast throw, so every music event needs a
            // music resource in the map.
            val resource = findResource(buffer, resources) as MusicResource
            val durationBitToSeconds: Float = MusicEvent.calculateDurationBitToSecMultiplyConstant(minutesPerBeat, resource.divisions.toFloat())
            // The resource's duration is used only when the bar measure flag is off and the notation clef flag is on.
            var startTime = 0.0f
            val barMeasureCheckOffset = buffer.fieldOffset(42)
            // An absent bar measure field counts as off. For example, with field 42 absent, field
            // 62 set, a resource duration of 8 and a multiplier of 0.25, startTime is 2.0; in
            // every other case it stays 0.
            if (barMeasureCheckOffset == 0 || buffer.buffer.get(barMeasureCheckOffset + buffer.position) == 0.toByte()) {
                val notationClefCheckOffset = buffer.fieldOffset(62)
                if (notationClefCheckOffset != 0 && buffer.buffer.get(notationClefCheckOffset + buffer.position) != 0.toByte()) {
                    startTime = resource.duration * durationBitToSeconds
                }
            }
            val policyOffset = buffer.fieldOffset(50)
            val policyName = if (policyOffset != 0) buffer.readString(policyOffset + buffer.position) else null
            // An absent policy name still gives a ScoringPolicy, built from an empty name.
            val scoringPolicy = ScoringPolicy(policyName ?: "")
            val backgroundOffset = buffer.fieldOffset(46)
            val backgroundFile = if (backgroundOffset != 0) {
                FlatString().also { it.init(buffer.indirect(backgroundOffset + buffer.position), buffer.buffer) }
            } else {
                null
            }
            // The background key at field 46 is looked up in the same map as the event's resource;
            // if the field is absent or the key is unknown, staffImage is null.
            val staffImage = resources[backgroundFile?.value()]
            val motive = buffer.motive() ?: ""
            val barMeasureOffset = buffer.fieldOffset(42)
            val isBarMeasure = barMeasureOffset != 0 && buffer.buffer.get(barMeasureOffset + buffer.position) != 0.toByte()
            val noteStyleOffset = buffer.fieldOffset(40)
            // An absent field reads as 1, and any value missing from NoteStyle.map falls back to
            // ALL_SIGNS.
            val noteStyleValue = if (noteStyleOffset != 0) buffer.buffer.getInt(noteStyleOffset + buffer.position) else 1
            val noteStyle = NoteStyle.map[noteStyleValue] ?: NoteStyle.ALL_SIGNS
            val silence = buffer.silence()
            val accuracy = buffer.accuracy()
            val notationClefOffset = buffer.fieldOffset(62)
            val notationClef = notationClefOffset != 0 && buffer.buffer.get(notationClefOffset + buffer.position) != 0.toByte()
            // The arguments are positional, so their order has to follow the MusicEvent
            // constructor.
            return MusicEvent(
                motive,
                startTime,
                resource,
                scoringPolicy,
                accuracy,
                silence,
                isBarMeasure,
                isFirstEvent,
                staffImage,
                minutesPerBeat,
                noteStyle,
                notationClef,
            )
        }

        /**
         * Reads a [NoteEvent] from the given [CourseBuffer].
         */
        @JvmStatic
        fun readNoteEvent(buffer: CourseBuffer): NoteEvent? {
            // Field 18 is a nested table, read through a second CourseBuffer positioned at the
            // target that indirect resolves.
            val notePitchOffset = buffer.fieldOffset(18)
            val notePitch = if (notePitchOffset != 0) {
                CourseBuffer().also { it.init(buffer.indirect(notePitchOffset + buffer.position), buffer.buffer) }
            } else {
                null
            }
            // Without a pitch table no note is built, and readEvent's NOTE branch then returns
            // null.
            if (notePitch != null) {
                val stepOffset = notePitch.fieldOffset(4)
                // The step is field 4 of the nested table and defaults to 0 when absent.
                val stepValue = if (stepOffset != 0) notePitch.buffer.getInt(stepOffset + notePitch.position) else 0
                val step = NoteEvent.NoteStep.fromInt(stepValue)
                val markedOffset = buffer.fieldOffset(82)
                val isMarked = markedOffset != 0 && buffer.buffer.get(markedOffset + buffer.position) != 0.toByte()
                val motive: String = buffer.motive() ?: ""
                val voiceOffset = buffer.fieldOffset(20)
                val voice = if (voiceOffset != 0) buffer.buffer.getInt(voiceOffset + buffer.position) else 0
                val silence = buffer.silence()
                val accuracy: Float = buffer.accuracy()
                // The reader values go to parameters with other names: accuracy to shift, silence
                // to relativeToStart, voice to octave and the field 82 flag to isChord.
                return NoteEvent(
                    motive,
                    shift = accuracy,
                    relativeToStart = silence,
                    step = step,
                    octave = voice,
                    isChord = isMarked,
                )
            }
            return null
        }

        /** A resource with its languages (keys upper-cased, as Resource looks them up). */
        @JvmStatic
        fun readResource(flat: FlatEventRef): Resource {
            val uid = flat.uid() ?: ""
            // An absent or unrecognised type name falls back to TEXT.
            val type = Resource.Type.fromString(flat.type() ?: "") ?: Resource.Type.TEXT
            val localizations = LinkedHashMap<String, LocalizeContent>()
            // List 0 of a resource is read as FlatLanguageRef items, and list 1 of a language as
            // FlatTopicRef items.
            for (item in LocalizationsOrSubtitlesList(flat, 0)) {
                val language = item as FlatLanguageRef
                val subtitles = LinkedHashMap<String, String>()
                for (entry in LocalizationsOrSubtitlesList(language, 1)) {
                    val subtitle = entry as FlatTopicRef
                    // Keys that differ only in case collide after upper-casing, and the later
                    // entry wins; for example "en" followed by "EN" keeps only the second path.
                    subtitles[(subtitle.language() ?: "").uppercase(Locale.ROOT)] = subtitle.path() ?: ""
                }
                localizations[(language.language() ?: "").uppercase(Locale.ROOT)] = LocalizeContent(
                    contentPath = language.contentPath(),
                    duration = language.duration(),
                    text = language.text(),
                    subtitles = subtitles.ifEmpty { null },
                )
            }
            // A music resource keeps a single content path: EN if present, otherwise the first
            // language in insertion order, otherwise null. Its other localizations are not stored.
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

        /**
         * One event of a task by its type name; a type the player has no event class for gives
         * null. A MUSICSTATIC event reads as a static MusicEvent.
         */
        @JvmStatic
        fun readEvent(event: CourseBuffer, resources: LinkedHashMap<String, Resource>): CourseEventObject? {
            // An absent or unknown type name returns null before any other field is read.
            val type = CourseEventObject.Type.fromString(event.stringField(6) ?: "") ?: return null
            val uid = event.motive() ?: ""
            val duration = event.floatField(8)
            val shift = event.accuracy()
            val relativeToStart = event.silence()
            // The resource may be null. VIDEO and AUDIO assert it with !!, so a missing resource
            // throws there, while TEXT and the trivia branch accept null.
            val resource = findResource(event, resources)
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
                CourseEventObject.Type.NOTE -> readNoteEvent(event)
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
                CourseEventObject.Type.MUSIC -> readMusicEvent(event, resources, false)
                // The only difference from MUSIC is true in the isFirstEvent position.
                CourseEventObject.Type.MUSICSTATIC -> readMusicEvent(event, resources, true)
                CourseEventObject.Type.QUESTION, CourseEventObject.Type.TRIVIA -> TriviaEvent(
                    uid, resource, shift, relativeToStart,
                    ScoringPolicy(event.stringField(50) ?: ""),
                    question = resources[event.tableField(28, FlatString())?.value()]!!,
                    answers = (0 until event.vectorSize(30)).mapNotNull {
                        // Answer keys missing from the map are dropped. For example, four keys
                        // with one unknown give three answers, while correctIndex is read
                        // unchanged from field 32.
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
