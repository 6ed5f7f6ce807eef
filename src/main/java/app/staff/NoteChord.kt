/*
 * Holds one chord or rest, fixed by its type, duration, start time and rest flag, plus a mutable
 * note list and layout and scoring fields that callers fill in. The pitch queries compare notes by
 * midiNumber. sortedNotes orders the notes with ForStem according to stemType. The tie queries
 * follow each note's tieEnd to the chord it ends in. Equality uses the four constructor values and
 * the note list.
 */
package app.staff

import com.galmefen.piano.keyboard.staff.BeamType
import com.galmefen.piano.keyboard.staff.ChordState
import com.galmefen.piano.keyboard.staff.NoteType
import com.galmefen.piano.keyboard.staff.StemType
import com.galmefen.piano.keyboard.staff.TieOrientation

data class NoteChord(val type: NoteType, val duration: Int, val startTime: Int, val isRest: Boolean)
{
	var harmony: String? = null
	/**
	 * Kept in insertion order, which decides ties in highestNote and lowestNote and the order of
	 * the lists built from it.
	 */
	val notes = ArrayList<Note>()
	var stemType = StemType.NONE
	var beamType: BeamType? = null
	var secondaryBeamType: BeamType? = null
	var tertiaryBeamType: BeamType? = null
	var accidentals = 0
	var hasAlterSign = false
	var tieCount = 0
	var fingerings: List<Int> = emptyList()
	/**
	 * flatCount, naturalCount and sharpCount are only raised by countNote, one call per note.
	 */
	var flatCount = 0
	var naturalCount = 0
	var sharpCount = 0
	var spacing = 0f
	var scale = 0f
	var chordState: ChordState = ChordState.NORMAL
	var stemEndY = 0f

	/** Other names callers use for [isRest], [hasAlterSign] and [chordState]. */
	val rest get() = isRest
	val tied get() = hasAlterSign
	val state get() = chordState

	fun isDotted(): Boolean
		= notes.any ()
		{
			it.isDotted
		}

	/**
	 * Sorting does not change the answer; this is true as soon as any note has isShifted set.
	 */
	fun hasTiedNote(): Boolean
		= sortedNotes().any ()
		{
			it.isShifted
		}

	fun hasExtraWidth() = hasTiedNote()

	/**
	 * Linear scan with a strict comparison, so the first note at the top pitch wins: for pitches
	 * 60, 64, 64 it returns the first 64. An empty chord gives null.
	 */
	fun highestNote(): Note?
	{
		val iterator = notes.iterator()
		if (!iterator.hasNext())
			return null

		var highest = iterator.next()
		var highestPitch = highest.pitch.midiNumber()
		while (iterator.hasNext())
		{
			val next = iterator.next()
			val nextPitch = next.pitch.midiNumber()
			if (highestPitch < nextPitch)
			{
				highest = next
				highestPitch = nextPitch
			}
		}
		return highest
	}

	/**
	 * This mirrors highestNote. For pitches 67, 60, 60 it returns the first 60.
	 */
	fun lowestNote(): Note?
	{
		val iterator = notes.iterator()
		if (!iterator.hasNext())
			return null

		var lowest = iterator.next()
		var lowestPitch = lowest.pitch.midiNumber()
		while (iterator.hasNext())
		{
			val next = iterator.next()
			val nextPitch = next.pitch.midiNumber()
			if (lowestPitch > nextPitch)
			{
				lowest = next
				lowestPitch = nextPitch
			}
		}
		return lowest
	}

	/**
	 * Only UP passes true to ForStem; NONE and DOWN both pass false. A new list is returned and
	 * notes is left unchanged.
	 */
	fun sortedNotes(): List<Note>
		= if (stemType == StemType.UP) notes.sortedWith(ForStem(true)) else notes.sortedWith(ForStem(false))

	/** Other names callers use for [highestNote], [lowestNote] and [sortedNotes]. */
	fun findHighestNote() = highestNote()
	fun findLowestNote() = lowestNote()
	fun getNotesForStem() = sortedNotes()

	/**
	 * This holds the non-null tieOrientation values of the notes, in note order, so it can be
	 * shorter than notes.
	 */
	val beamTypes: List<TieOrientation?>
		get() = notes.filter()
		{
			it.tieOrientation != null
		}.map ()
		{
			it.tieOrientation
		}

	/**
	 * The chord the first tied note of this chord ends in, or null if none does.
	 */
	fun getTieTarget(): NoteChord?
		{
			val note = notes.firstOrNull()
			{
				it.tieEnd != null
			}
			return note?.tieEnd?.chord
		}

	/**
	 * Because the result is a set, two tied notes at the same pitch give one entry.
	 */
	fun getTiedNotePitches(): Set<Int>
		= notes.filter()
		{
			it.tieEnd != null
		}.map ()
		{
			it.pitch.midiNumber()
		}.toSet()

	fun tiedNotes() = getTiedNotePitches()

	/** The chord a missed chord takes down with it: the one its tie ends in. */
	fun pairedChord() = getTieTarget()

	/**
	 * The note list is left out, so chords that are equal under equals still get the same hash.
	 * 1231 and 1237 are the values Java's Boolean.hashCode gives.
	 */
	override fun hashCode(): Int = (((type.hashCode() * 31 + duration) * 31 + startTime) * 31 + if (isRest) 1231 else 1237)

	override fun equals(other: Any?): Boolean
	{
		if (other == null || other !is NoteChord)
		{
			return false
		}
		// Unlike the generated data-class equals, this also compares notes element by element.
		return type == other.type && duration == other.duration && startTime == other.startTime && isRest == other.isRest && notes == other.notes
	}

	fun countNote(note: Note)
	{
		// Only notes that show an accidental sign count, and alter values other than -1, 0 and 1
		// are ignored.
		if (note.tiedPrevious)
		{
			// This has no else branch, so any other alter value changes no count.
			when (note.pitch.alter)
			{
				-1 -> flatCount++
				0  -> naturalCount++
				1  -> sharpCount++
			}
		}
	}

	override fun toString(): String
	{
		// A rest prints only its start and duration, e.g. "<Rest s=0 d=480>". A chord also lists
		// its pitches, tied pitches and tie orientations.
		return if (isRest)
			"<Rest s=$startTime d=$duration>"
		else
			"<Chord s=" + startTime + " d=" + duration + " [" + notes.map ()
		{
			it.pitch.midiNumber()
		}.joinToString(", ") + "] tiedNotes: " + getTiedNotePitches() + " tieOrientation=" + beamTypes + ">"
	}
}
