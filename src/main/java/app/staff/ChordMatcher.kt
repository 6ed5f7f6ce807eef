/*
 * Turns note-on events into chord hits. noteOn walks activeBuckets, each holding the MIDI notes a
 * chord still waits for. When a bucket's notes are all played, the chord is scored through
 * processHit, or with postponing it is parked in releaseBuckets; a note that no bucket expects
 * goes to onKeyTouched. With stopOnMissingKey set, each note is then also tried against the
 * missed, late and postponed bucket lists. The caller must keep positionMs current, because
 * lateness is judged against it.
 */
package app.staff

import com.galmefen.piano.keyboard.audio.NotesListener
import logging.AppLogger
import java.util.LinkedList
import kotlin.math.abs

class ChordMatcher(
    val chords: List<NoteChord>,
    var listener: StaffListener?,
    earlyWindowSec: Float,
    lateWindowSec: Float,
    stopWindowSec: Float,
    private val allowLate: Boolean,
    private val postponeEnabled: Boolean,
    private val stopOnMissingKey: Boolean,
    private val measureTiming: Boolean
) : NotesListener {

    /**
     * Pitches carried over by ties: TiedNoteTracker drops any listed pitch from a new chord's
     * pending notes and adds that chord's tied pitches here.
     */
    val allNotes = LinkedHashSet<Int>()
    val activeBuckets = LinkedList<TiedNoteTracker>()
    val lateBuckets = LinkedList<TiedNoteTracker>()
    val missedBuckets = LinkedList<TiedNoteTracker>()
    val releaseBuckets = LinkedList<TiedNoteTracker>()
    /**
     * Starts as the construction time; noteOn overwrites it with the measured gap and stores a
     * timestamp again only while a timed chord is still incomplete.
     */
    private var lastNoteTime = System.currentTimeMillis()
    private val recentNotes = LinkedHashSet<Int>()
    private val bucketWindowMs: Float
    val lateWindowMs: Float
    val stopWindowMs: Float
    var nextChordIndex = 0
    var hitCount = 0
    var missedCount = 0

    /** The playback position in ms, kept by the presenter; a hit after a bucket's lateTiming is late. */
    var positionMs = 0L

    /** In stop-on-missing-key tasks expired chords wait in lateBuckets/missedBuckets for a later note. */
    val deferScoring: Boolean
        get() = stopOnMissingKey

    /** Missed chords are reported as removed (MISS) where late hits count, else as missed (DISABLED_MISS). */
    val removeMissed: Boolean
        get() = allowLate

    val earlyWindow: Float
        get() = bucketWindowMs

    init {
        // Windows arrive in seconds and are kept in ms, so 0.3 s becomes 300 ms.
        this.bucketWindowMs = earlyWindowSec * 1000f
        this.lateWindowMs = lateWindowSec * 1000f
        this.stopWindowMs = stopWindowSec * 1000f
    }

    /**
     * Scores the first bucket whose pending notes include the note, then empties the whole list,
     * so one key press settles at most one deferred chord and drops the rest. Unless forceHit is
     * set, the hit is late when hitWindowEnd exceeds hitWindowStart. Both add the same chord time,
     * so a 1.0 s stop window against a 0.3 s late window gives 1000 > 300, which is late.
     */
    fun resolveBucket(noteNumber: Int, buckets: LinkedList<TiedNoteTracker>, forceHit: Boolean) {
        if (buckets.isEmpty()) return

        for (bucket in buckets) {
            if (bucket.pendingNotes.contains(noteNumber)) {
                val isLate = !forceHit && bucket.hitWindowEnd > bucket.hitWindowStart
                processHit(bucket.chord, isLate)
                buckets.clear()
                return
            }
            // noteOn calls this only with stopOnMissingKey set, so unless measureTiming is on,
            // each non-matching bucket scanned before a match reports the key.
            if (this.measureTiming || !this.stopOnMissingKey) {
                continue
            }
            this.listener?.onKeyTouched(noteNumber)
        }
    }

    /**
     * A chord with a tie target counts as two hits, and both are reported with the same lateness.
     */
    fun processHit(chord: NoteChord, isLate: Boolean) {
        this.hitCount++
        if (this.allowLate) {
            this.listener?.onSelectionChanged(chord, isLate)
        } else {
            this.listener?.onNoteAdded(chord)
        }

        val tied = chord.getTieTarget()
        if (tied != null) {
            this.hitCount++
            if (this.allowLate) {
                this.listener?.onSelectionChanged(tied, isLate)
            } else {
                this.listener?.onNoteAdded(tied)
            }
        }
    }

    /**
     * Scores a postponed hit once its chord reaches the hit line.
     */
    fun release(chord: NoteChord, isLate: Boolean) {
        processHit(chord, isLate)
    }

    override fun noteOff(noteNumber: Int) {
    }

    override fun noteOn(noteNumber: Int) {
        this.recentNotes.add(noteNumber)

        var matched = false
        var wrongKeyMatcher: ChordMatcher? = null
        for (bucket in this.activeBuckets) {
            val matcher = bucket.matcher
            val pending = bucket.pendingNotes
            val chord = bucket.chord
            if (pending.contains(noteNumber)) {
                matched = true
            }

            // A multi-note chord counts as hit once all of its notes arrived close together
            if (matcher.measureTiming && pending.size > 1 && pending.isNotEmpty()) {
                val now = System.currentTimeMillis()
                matcher.lastNoteTime = abs(now - matcher.lastNoteTime)
                AppLogger.instance.debug("timeGap between notes: ${matcher.lastNoteTime}")

                val gap = matcher.lastNoteTime
                val recent = matcher.recentNotes
                // A gap over 50 ms empties recentNotes, so the chord has to be completed again
                // from this note on.
                if (gap > 50L) {
                    recent.clear()
                    AppLogger.instance.debug("notes: $pending")
                }

                recent.add(noteNumber)

                if (pending.isNotEmpty()) {
                    var hasUnmatched = false
                    for (note in pending) {
                        if (!recent.contains(note)) {
                            hasUnmatched = true
                            break
                        }
                    }

                    if (hasUnmatched) {
                        matcher.lastNoteTime = now
                        continue
                    }
                }

                pending.clear()
                // lateTiming is chord time plus the late window: a chord at 2000 ms with a 300 ms
                // window is late once positionMs passes 2300, for example at 2400.
                val isLate = bucket.lateTiming < matcher.positionMs
                AppLogger.instance.debug("onNotesHit: $bucket isLate: $isLate")
                matcher.processHit(chord, isLate)
                recent.clear()
                matched = true
                break
            }

            // Skipped while any chord sits in missedBuckets; the loop stops at the first bucket
            // holding the note, even if that bucket is still incomplete.
            if (pending.contains(noteNumber) && matcher.missedBuckets.isEmpty()) {
                pending.remove(noteNumber)
                if (pending.isEmpty()) {
                    val isLate = bucket.lateTiming < matcher.positionMs
                    AppLogger.instance.debug("onNotesHit: $bucket: chord: $chord isLate: $isLate")
                    // With postponing on and timing unmeasured, the hit waits in releaseBuckets
                    // until its chord's time and is then scored as on time.
                    if (matcher.measureTiming || !matcher.postponeEnabled) {
                        matcher.processHit(chord, isLate)
                    } else {
                        matcher.releaseBuckets.add(TiedNoteTracker(matcher, chord))
                    }
                }
                break
            }

            // A note outside every chord is reported once through onKeyTouched with the pitch.
            if (matcher.measureTiming || matcher.stopOnMissingKey) {
                if (!pending.contains(noteNumber)) {
                    if (wrongKeyMatcher == null) wrongKeyMatcher = matcher
                }
            }
        }
        // matched is also set by buckets that hold the note but were skipped, so such a note is
        // never reported as a wrong key.
        if (!matched) {
            wrongKeyMatcher?.listener?.onKeyTouched(noteNumber)
        }

        if (!this.stopOnMissingKey) {
            return
        }

        val logger = AppLogger.instance
        logger.debug("stopOnMissingKeyStroke: buckets: ${this.activeBuckets.size}")

        val missedNames = ArrayList<NoteChord>()
        val iterator = this.missedBuckets.iterator()
        while (iterator.hasNext()) {
            missedNames.add(iterator.next().chord)
        }
        logger.debug("missed chords: $missedNames")

        val lateNames = ArrayList<NoteChord>()
        val lateIterator = this.lateBuckets.iterator()
        while (lateIterator.hasNext()) {
            lateNames.add(lateIterator.next().chord)
        }
        logger.debug("late chords: $lateNames")

        val postponedNames = ArrayList<NoteChord>()
        val postponedIterator = this.releaseBuckets.iterator()
        while (postponedIterator.hasNext()) {
            postponedNames.add(postponedIterator.next().chord)
        }
        logger.debug("postponed hits: $postponedNames")

        // Deferred chords are tried in order: missed, then late, then postponed; postponed ones
        // are forced to count as on time.
        resolveBucket(noteNumber, this.missedBuckets, false)
        resolveBucket(noteNumber, this.lateBuckets, false)
        resolveBucket(noteNumber, this.releaseBuckets, true)
    }
}
