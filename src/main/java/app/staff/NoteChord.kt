package app.staff

import com.galmefen.piano.keyboard.staff.BeamType
import com.galmefen.piano.keyboard.staff.ChordState
import com.galmefen.piano.keyboard.staff.NoteType
import com.galmefen.piano.keyboard.staff.StemType

/**
 * The hash uses only the four constructor values, and equals adds notes. Both ignore every other
 * mutable field.
 */
data class NoteChord(val type: NoteType, val duration: Int, val staff: Int, val rest: Boolean)
{
	var lyric: String? = null
	val notes = ArrayList<Note>()
	var stemType = StemType.NONE
	var beamStart: BeamType? = null
	var beamEnd: BeamType? = null
	var beamMid: BeamType? = null
	var accidentals = 0
	var tied = false
	var tieCount = 0
	var tag: Any = emptyList<Any>()
	var noDurationCount = 0
	var durationZeroCount = 0
	var durationOneCount = 0
	var spacing = 0f
	var scale = 0f
	var chordState: ChordState = ChordState.NORMAL

	val hasFlaggedNote: Boolean
		get() = notes.any ()
		{
			it.dot
		}

	val hasTiedNote: Boolean
		get() = notesForStem.any ()
		{
			it.tiedNext
		}

	/**
	 * Returns null for an empty chord. Among equal highest pitches, the first note in list order
	 * is kept.
	 */
	fun findHighestNote(): Note?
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
	 * Returns null when empty. Among equal lowest pitches, the first note in list order is kept.
	 */
	fun findLowestNote(): Note?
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
	 * Builds a new sorted list on every access, ordered by stem direction.
	 */
	val notesForStem: List<Note>
		get() = if (stemType == StemType.UP) notes.sortedWith(ForStem(true)) else notes.sortedWith(ForStem(false))

	val beamTypes: List<BeamType?>
		get() = notes.filter()
		{
			it.tieOrientation != null
		}.map ()
		{
			it.tieOrientation
		}

	/**
	 * The chord of the first note that has a tied note, or null if none does.
	 */
	val tieTarget: NoteChord?
		get()
		{
			val note = notes.firstOrNull()
			{
				it.tiedNote != null
			}
			return note?.chord
		}

	@Suppress("MemberVisibilityCanBePrivate")
	val tiedNotePitches: Set<Int>
		get() = notes.filter()
		{
			it.tiedNote != null
		}.map ()
		{
			it.pitch.midiNumber()
		}.toSet()

	/**
	 * 1231 and 1237 are the values Java's Boolean.hashCode gives for true and false.
	 */
	override fun hashCode(): Int = (((type.hashCode() * 31 + duration) * 31 + staff) * 31 + if (rest) 1231 else 1237)

	override fun equals(other: Any?): Boolean
	{
		if (other == null || other !is NoteChord)
		{
			return false
		}
		return type == other.type && duration == other.duration && staff == other.staff && rest == other.rest && notes == other.notes
	}

	fun countNote(note: Note)
	{
		// Only notes tied from a previous note count, and alter values other than -1, 0 and 1 are
		// ignored.
		if (note.tiedPrevious)
		{
			when (note.pitch.alter)
			{
				-1 -> noDurationCount++
				0  -> durationZeroCount++
				1  -> durationOneCount++
			}
		}
	}

	override fun toString(): String
	{
		return if (rest)
			"<Rest s=$staff d=$duration>"
		else
			"<Chord s=" + staff + " d=" + duration + " [" + notes.map ()
		{
			it.pitch.midiNumber()
		}.joinToString(", ") + "] tiedNotes: " + tiedNotePitches + " tieOrientation=" + beamTypes + ">"
	}
}
