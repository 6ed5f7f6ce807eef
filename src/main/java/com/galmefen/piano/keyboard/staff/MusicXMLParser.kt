/*
 * Reads a partwise MusicXML score from a stream and turns it into timed Chord objects split
 * between an upper and a lower staff. parse2 walks every part and measure in document order. As it
 * goes, it updates header fields such as divisions, clefs, key and time signature, and turns each
 * note element into a Note that addNote merges into a new or existing Chord. Time cursors and the
 * last chord per staff are locals kept across all measures, while accidentals already shown in a
 * measure live in private maps that are cleared when the measure number changes. Call parse2
 * before reading the lists or toStaffResult; the lists are only appended to and sorted, so a
 * second call adds to the first call's results.
 */
package com.galmefen.piano.keyboard.staff

import com.galmefen.piano.keyboard.staff.model.Chord
import com.galmefen.piano.keyboard.staff.model.ChordGroup
import com.galmefen.piano.keyboard.staff.model.Clef
import com.galmefen.piano.keyboard.utils.attribute
import com.galmefen.piano.keyboard.utils.childElements
import com.galmefen.piano.keyboard.utils.childElementsByName
import com.galmefen.piano.keyboard.utils.firstChildElement
import org.w3c.dom.Node
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import kotlin.math.abs

/**
 * tempo counts per minute against divisions, since secondsPerDivision divides 60 by tempo ×
 * divisions. It is read whenever a chord is built, so changing it during parsing changes only
 * later start times.
 */
class MusicXMLParser(
    val istream: InputStream,
    var tempo: Float,
    val noteStyle: NoteStyle
) {

    /**
     * Only notes with a pitch element update maxPitch and minPitch, so rests leave them alone;
     * with no pitched notes they stay at 0 and 100.
     */
    var maxPitch = 0
    /**
     * Set at the end of parse2 from the upper staff's cursor, in divisions, so the lower staff's
     * length does not count.
     */
    var totalDuration = 0
    var upperClef: Clef? = null
    var lowerClef: Clef? = null
    /**
     * Divisions per quarter note from the attributes element. 256 holds until one is read, and
     * secondsPerDivision uses whatever value is current when each chord is created.
     */
    var divisions = 256
    /**
     * Harmony names keyed by the shared time cursor at the point the harmony appears; a later
     * harmony at the same time overwrites the earlier one.
     */
    var chordNames = mutableMapOf<Int, String>()
    /**
     * Chords from both staves; at the end of parse2 this list and the two staff lists are sorted
     * by start time.
     */
    val allNotes = mutableListOf<Chord>()
    val upperNotes = mutableListOf<Chord>()
    val lowerNotes = mutableListOf<Chord>()
    /**
     * Recomputed on each read by flattening every chord's notes into MIDI numbers; repeated keys
     * collapse in the set.
     */
    val midiKeysUsed get() = allNotes.map { it.notes }.flatten().map { it.midiNumber() }.toSet()
    var minPitch = 100
    /**
     * Stays true until a clef for staff 2 appears; while true, toStaffResult gives any nonzero
     * index no clef and no chords.
     */
    var singleStaff = true
    var beatType = 4
    var beats = 4
    var fifths = 0
    /**
     * Shortest note length seen, as a fraction of a whole note from parseNote; it starts at 1, so
     * only notes shorter than a whole lower it.
     */
    var shortestNote = 1f
    /**
     * One ChordGroup per measure per staff, holding the new chords created in that measure. A
     * measure with none on a staff is skipped for that staff, so the two lists need not line up by
     * index.
     */
    val upperMeasures = mutableListOf<ChordGroup>()
    val lowerMeasures = mutableListOf<ChordGroup>()

    /**
     * At tempo 120 and 256 divisions this is 1 / (120 × 256 / 60) = 1/512, about 0.00195 s per
     * division. A tempo or divisions of 0 makes the float division give infinity.
     */
    val secondsPerDivision get() = 1f / (tempo * divisions / 60f)

    /**
     * Index 0 always gives the upper staff; any other index gives the lower staff, or, for a
     * single-staff score, the shared header values with null clef and chords. Header values are
     * read at call time, so call this after parse2.
     */
    fun toStaffResult(staffIndex: Int): Parsed = if (staffIndex == 0)
        Parsed(divisions, secondsPerDivision, totalDuration, fifths, beats, beatType, shortestNote, upperClef, upperNotes)
    else if (singleStaff)
        Parsed(divisions, secondsPerDivision, totalDuration, fifths, beats, beatType, shortestNote, null, null)
    else
        Parsed(divisions, secondsPerDivision, totalDuration, fifths, beats, beatType, shortestNote, lowerClef, lowerNotes)

    /**
     * Parses the whole stream in one pass. Exceptions from the XML parser, from toInt on malformed
     * numbers or from the non-null assertions propagate out and leave the fields partly filled.
     */
    fun parse2() {
        val factory = DocumentBuilderFactory.newInstance()
        // do not resolve external entities or load external DTDs
        for (feature in listOf(
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        )) {
            // Each feature is set on its own, so one name that this parser rejects with
            // ParserConfigurationException does not stop the others from being turned off.
            try {
                factory.setFeature(feature, false)
            } catch (e: ParserConfigurationException) {
                // feature not supported by this parser
            }
        }
        val builder = factory.newDocumentBuilder()
        val doc = builder.parse(istream)
        // Only the first element child of the document is checked; any root other than
        // score-partwise returns quietly and leaves every field at its default.
        val rootNode = childElements(doc).firstOrNull()

        if (rootNode == null || "score-partwise" != rootNode.nodeName) {
            return
        }

        // time is shared by both staves and is moved by backup and forward as well as by notes.
        // timeUpper and timeLower advance only by new chords on their own staff and give chord
        // start times.
        var time = 0
        var timeUpper = 0
        var timeLower = 0
        // Last chord built on each staff, which a note flagged as chord joins; these persist
        // across measures and parts.
        var lastNoteUpper: Chord? = null
        var lastNoteLower: Chord? = null
        // Harmony name waiting for the next note on that staff; it is reset after that note.
        var chordNameUpper: String? = null
        var chordNameLower: String? = null
        var parsedNote: Note
        var divisions: Int
        var staffNumber: Int
        // Numeric direction words waiting to be attached to the next note on that staff.
        val upperChordMarks = mutableListOf<Int>()
        val lowerChordMarks = mutableListOf<Int>()
        // lineJumps is reused: first as the staff number of a direction, later as the signed count
        // of staff steps for a note.
        var lineJumps: Int

        // Parts are read one after another with the same cursors, so a second part's notes start
        // where the first part ended rather than at zero.
        val parts = childElementsByName(rootNode, "part")
        val partIterator = parts.iterator()

        while (partIterator.hasNext()) {
            val part = partIterator.next()
            val measures = childElementsByName(part, "measure")

            for (measure in measures) {
                val numberAttr = attribute(measure, "number")
                // This local divisions holds the measure's number attribute, not timing divisions.
                // It becomes each chord's measureNumber and drives the per-measure accidental
                // reset. A missing attribute gives 0, and a non-integer value makes toInt throw.
                divisions = if (numberAttr != null) numberAttr.nodeValue.toInt() else 0
                val mcUpper = ChordGroup()
                val mcLower = ChordGroup()

                for (measureNode in childElements(measure)) {
                    when (measureNode.nodeName) {

                        "attributes" -> {
                            // Here this.divisions sets the field, while the local divisions still
                            // holds the measure number.
                            for (attrNode in childElements(measureNode)) {
                                when (val nodeName = attrNode.nodeName) {

                                    "divisions" -> this.divisions = attrNode.textContent.toInt()
                                    "clef" -> {
                                        val clef = Clef()
                                        // Clefs default to staff 1. The number attribute and then
                                        // any number child may override that, and the one read
                                        // later wins.
                                        staffNumber = 1
                                        val clefNumberAttr = attribute(attrNode, "number")
                                        if (clefNumberAttr != null) {
                                            staffNumber = clefNumberAttr.nodeValue.toInt()
                                        }
                                        for (clefNode in childElements(attrNode)) {
                                            when {
                                                "number" == clefNode.nodeName -> staffNumber =
                                                    clefNode.textContent.toInt()

                                                "line" == clefNode.nodeName -> clef.line =
                                                    clefNode.textContent.toInt()

                                                "sign" == clefNode.nodeName -> clef.sign = clefNode.textContent
                                            } // end when
                                        }
                                        // Clefs for staffs other than 1 or 2 are dropped; a
                                        // staff-2 clef also marks the score as having two staves.
                                        if (staffNumber == 1) {
                                            upperClef = clef
                                        } else if (staffNumber == 2) {
                                            lowerClef = clef
                                            singleStaff = false
                                        }
                                    }
                                    "key" -> {
                                        val key = firstChildElement(attrNode, "fifths")
                                        // A key element without fifths throws here. Without any
                                        // key element, fifths stays 0, so no sharp or flat is applied.
                                        fifths = key?.textContent?.toInt()!!
                                    }

                                    "time" -> {
                                        // Both beats and beat-type must be present and integral. A
                                        // missing one throws at the non-null assertion, and a
                                        // value such as 3+2 fails toInt.
                                        val beatsN: Node? = firstChildElement(attrNode, "beats")
                                        beats = beatsN?.textContent?.toInt()!!
                                        val beatTypeN: Node? = firstChildElement(attrNode, "beat-type")
                                        beatType = beatTypeN?.textContent?.toInt()!!
                                    }
                                } // end when (nodeName)
                            }
                        }

                        "backup" -> {
                            // Steps only the shared time back by each duration child. timeUpper
                            // and timeLower stay put, so backup changes only where later harmony
                            // names are keyed.
                            for (noteNode in childElements(measureNode)) {
                                when (val nodeName = noteNode.nodeName) {

                                    "duration" -> {
                                        time -= noteNode.textContent.toInt()
                                    }
                                } // end when (noteNode.nodeName)
                            }
                        }

                        "direction" -> {
                            // A direction counts as staff 1 unless a staff child says otherwise.
                            lineJumps = 1
                            var chordMarks: MutableList<Int>? = null

                            for (noteNode in childElements(measureNode)) {
                                when (val nodeName = noteNode.nodeName) {

                                    "direction-type" -> {
                                        // Each direction-type starts a new list, so with several
                                        // of them only the last one's words are kept; words that
                                        // are not integers are skipped.
                                        chordMarks = mutableListOf()
                                        val words = childElementsByName(noteNode, "words")
                                        for (wordsNode in words) {
                                            val wordsText = wordsNode.textContent.toIntOrNull()
                                            if (wordsText != null) {
                                                chordMarks.add(wordsText)
                                            }
                                        }
                                    }

                                    "staff" -> {
                                        lineJumps = noteNode.textContent.toInt()
                                    }
                                } // end when (child.nodeName)
                            }

                            // Marks go to the upper list only for staff 1, and any other staff
                            // number sends them to the lower list; a direction without
                            // direction-type adds nothing.
                            if (chordMarks != null) {
                                if (lineJumps == 1) {
                                    upperChordMarks.addAll(chordMarks)
                                } else {
                                    lowerChordMarks.addAll(chordMarks)
                                }
                            }
                        }

                        "forward" -> {
                            // Like backup, forward moves only the shared time, here forward by
                            // each duration child.
                            for (noteNode in childElements(measureNode)) {
                                when (val nodeName = noteNode.nodeName) {

                                    "duration" -> {
                                        time += noteNode.textContent.toInt()
                                    }
                                } // end when (noteNode.nodeName)
                            }
                        }

                        "harmony" -> {
                            // Harmony defaults to staff 1 and major. Only minor changes the name,
                            // so a C root with kind minor becomes Cm, while every other kind gives
                            // the bare root.
                            var staff = 1
                            var chordRootStep: String? = null
                            var chordKind = "major"

                            for (childNode in childElements(measureNode)) {
                                when (val nodeName = childNode.nodeName) {

                                    "root" -> {
                                        for (harmonyNode in childElements(childNode)) {
                                            when (val nodeName = harmonyNode.nodeName) {

                                                "root-step" -> {
                                                    chordRootStep = harmonyNode.textContent
                                                }
                                            } // end when (harmonyNode.nodeName)
                                        }
                                    }

                                    "kind" -> {
                                        chordKind = childNode.textContent
                                    }

                                    "staff" -> {
                                        staff = childNode.textContent.toInt()
                                    }
                                } // end when (child.nodeName)
                            }
                            // A harmony without root-step adds no name. Otherwise the name is
                            // stored in chordNames at the shared time and also held for the next
                            // note on its staff.
                            if (chordRootStep != null) {
                                if (chordKind == "minor") {
                                    chordRootStep += "m"
                                }

                                chordNames[time] = chordRootStep
                                if (staff == 1) {
                                    chordNameUpper = chordRootStep
                                } else {
                                    chordNameLower = chordRootStep
                                }
                            }
                        }

                        "note" -> {
                            // Each note element gets a fresh Note and defaults to staff 1.
                            // Children are read in document order, so a later duplicate child
                            // overrides an earlier one.
                            parsedNote = Note()
                            staffNumber = 1

                            for (noteNode in childElements(measureNode)) {
                                when (val nodeName = noteNode.nodeName) {
                                    "duration" -> {
                                        parsedNote.duration = noteNode.textContent.toInt()
                                    }

                                    "tie" -> {
                                        // Only a tie of type start sets an orientation. It starts
                                        // as STEM, then takes the orientation of any start-type
                                        // tied element under this note's first notations child,
                                        // falling back to STEM for values not in typeMap.
                                        val minor = "start" == attribute(noteNode, "type")?.nodeValue
                                        if (minor) {
                                            parsedNote.tieOrientation = TieOrientation.STEM

                                            val major = firstChildElement(measureNode, "notations")
                                            if (major != null) {
                                                val arch = childElementsByName(major, "tied")
                                                for (e in arch) {
                                                    if (attribute(e, "type")?.nodeValue == "start") {
                                                        val orie = attribute(e, "orientation")?.nodeValue
                                                        if (orie != null) {
                                                            parsedNote.tieOrientation =
                                                                TieOrientation.typeMap.getOrElse(orie) { TieOrientation.STEM }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    "type" -> {
                                        // Type text missing from typeMap falls back to WHOLE, and
                                        // stem text to NONE below.
                                        parsedNote.type =
                                            NoteType.typeMap.getOrElse(noteNode.textContent) { NoteType.WHOLE }
                                    }

                                    "stem" -> {
                                        parsedNote.stem =
                                            StemType.typeMap.getOrElse(noteNode.textContent) { StemType.NONE }
                                    }

                                    "beam" -> { // beam numbers 1-3 [first, second, third]
                                        val beamDirection: BeamType

                                        // The number attribute picks beam1 to beam3; a missing
                                        // number or one outside 1 to 3 drops the beam, and text
                                        // missing from typeMap becomes BEGIN.
                                        val beamIndexExists = attribute(noteNode, "number")?.nodeValue?.toInt()
                                        val beamTagExists = noteNode.textContent
                                        beamDirection =
                                            BeamType.typeMap.getOrElse(beamTagExists) { BeamType.BEGIN }
                                        val beamInfo = Beam(beamDirection, beamIndexExists)


                                        when (beamIndexExists) {
                                            1 -> parsedNote.beam1 = beamInfo
                                            2 -> parsedNote.beam2 = beamInfo
                                            3 -> parsedNote.beam3 = beamInfo
                                        }
                                    }

                                    "rest" -> {
                                        parsedNote.rest = true
                                    }

                                    "dot" -> {
                                        parsedNote.dot = true
                                    }

                                    "chord" -> {
                                        parsedNote.isChord = true
                                    }

                                    "staff" -> {
                                        staffNumber = noteNode.textContent.toInt()
                                    }

                                    "pitch" -> {
                                        for (pitchNode in childElements(noteNode)) {
                                            when (val nodeName = pitchNode.nodeName) {

                                                "step" -> {
                                                    parsedNote.pitch.step = pitchNode.textContent
                                                }

                                                "alter" -> {
                                                    parsedNote.pitch.alter =
                                                        pitchNode.textContent.toInt()
                                                }

                                                "octave" -> {
                                                    parsedNote.pitch.octave =
                                                        pitchNode.textContent.toInt()
                                                }
                                            } // end when (pitchNode.nodeName)
                                        }

                                        // Uses the pitch as filled in so far, from
                                        // Pitch.midiNumber, where C4 is 60.
                                        if (parsedNote.midiNumber() > maxPitch) {
                                            maxPitch = parsedNote.midiNumber()
                                        }
                                        if (parsedNote.midiNumber() < minPitch) {
                                            minPitch = parsedNote.midiNumber()
                                        }
                                    }
                                } // end when (noteNode.nodeName)
                            }

                            // pitch classes altered by the key signature (order of sharps / flats)
                            val keySignature = mutableMapOf<Int, Int>()
                            // Sharps are added in the order F, C, G, D, A, and flats in the order
                            // B, E, A, D, G, as pitch classes, then E, B and C, F. For example,
                            // fifths 2 gives {5: 1, 0: 1}.
                            if (fifths > 0) {
                                // Keys are pitch classes and +1 marks a sharp; a fifths value
                                // above 7 behaves like 7.
                                keySignature[5] = 1
                                if (fifths > 1) {
                                    keySignature[0] = 1
                                    if (fifths > 2) {
                                        keySignature[7] = 1
                                        if (fifths > 3) {
                                            keySignature[2] = 1
                                            if (fifths > 4) {
                                                keySignature[9] = 1
                                                if (fifths > 5) {
                                                    keySignature[4] = 1
                                                    if (fifths > 6) {
                                                        keySignature[11] = 1
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // -1 marks a flat; a fifths value below -7 behaves like -7.
                            if (fifths < 0) {
                                keySignature[11] = -1
                                if (fifths < -1) {
                                    keySignature[4] = -1
                                    if (fifths < -2) {
                                        keySignature[9] = -1
                                        if (fifths < -3) {
                                            keySignature[2] = -1
                                            if (fifths < -4) {
                                                keySignature[7] = -1
                                                if (fifths < -5) {
                                                    keySignature[0] = -1
                                                    if (fifths < -6) {
                                                        keySignature[5] = -1
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The map is rebuilt for every note from the current fifths and handed
                            // to parseNote through this field, so a key change affects only the
                            // notes after it.
                            keysSignatureToUse = keySignature

                            // amount of vertical moves (of natural keys) from the staff's reference C to get to the note; flat + 1
                            var octaveUpper = parsedNote.midiNumber() -
                                    ((if ((if (staffNumber == 1) upperClef else lowerClef)?.sign == "G") 4 else 2) * 12 + 12)
                            // octaveUpper is the semitone offset from the staff's reference C.
                            // That reference is 60 (C4) when the clef of the note's staff has sign
                            // G, and 36 (C2) otherwise, including when that clef is unset. E4,
                            // MIDI 64, under a G clef gives 4.
                            val distance = abs(octaveUpper)

                            // Each whole octave gives 7 steps, and the remainder maps semitones to
                            // letter steps. Going up, a black key counts as the letter below;
                            // going down, as the letter above. E4 gives 2. A3, 57, is 3 below C4
                            // and gives 2, which is then negated to -2.
                            lineJumps =
                                (distance / 12) * 7 + when (distance % 12) {
                                    0 -> 0
                                    1 -> if (octaveUpper >= 0) 0 else 1
                                    2 -> if (octaveUpper >= 0) 1 else 2
                                    3 -> if (octaveUpper >= 0) 1 else 2
                                    4 -> if (octaveUpper >= 0) 2 else 3
                                    5 -> if (octaveUpper >= 0) 3 else 3
                                    6 -> if (octaveUpper >= 0) 3 else 4
                                    7 -> if (octaveUpper >= 0) 4 else 4
                                    8 -> if (octaveUpper >= 0) 4 else 5
                                    9 -> if (octaveUpper >= 0) 5 else 6
                                    10 -> if (octaveUpper >= 0) 5 else 6
                                    11 -> if (octaveUpper >= 0) 6 else 7
                                    else -> 0
                                }
                            if (octaveUpper < 0) {
                                lineJumps *= -1
                            }
                            // octaveUpper is reused as a flat correction, since a flat sits on the
                            // letter above its semitone. Bb4 (70, offset 10, 5 steps) plus 1 gives
                            // 6, the same as B4 (offset 11).
                            octaveUpper = if (parsedNote.pitch.alter == -1) 1 else 0

                            parsedNote.verticalMoves = lineJumps + octaveUpper

                            // Staff 1 goes to the upper lists; any other staff number goes to the
                            // lower lists.
                            if (staffNumber == 1) {
                                // Upper marks are sorted ascending under an F clef and descending
                                // otherwise; lower marks are always ascending. Sorting happens
                                // before addNote copies them.
                                if (upperClef?.sign == "F") upperChordMarks.sort()
                                else upperChordMarks.sortDescending()
                                // prevLastNote lets the code tell a new chord apart from the
                                // earlier chord that a chord note was merged into.
                                val prevLastNote = lastNoteUpper
                                lastNoteUpper =
                                    addNote(
                                        parsedNote,
                                        timeUpper,
                                        lastNoteUpper,
                                        upperChordMarks,
                                        chordNameUpper,
                                        divisions
                                    )
                                // Marks are cleared after every note on the staff, whether or not
                                // addNote attached them; only a new non-rest chord takes a copy.
                                upperChordMarks.clear()
                                // hasAccidental is recomputed after every note, so a chord that
                                // gains a member needing an accidental is updated. When addNote
                                // returns null, the run branch restores the previous chord.
                                lastNoteUpper?.let { nn ->
                                    nn.staff = 1
                                    nn.hasAccidental = nn.notes.any { n -> n.needsAccidental }

                                    // A chord is new when it is not the same object as before.
                                    // Only then is it listed and are timeUpper and time advanced
                                    // by its duration, so chord members add no time.
                                    if (prevLastNote == null || nn !== prevLastNote) {
                                        allNotes.add(nn)
                                        upperNotes.add(nn)
                                        mcUpper.add(nn)

                                        timeUpper += nn.duration
                                        time += nn.duration

                                    } else {
                                        lastNoteUpper = prevLastNote
                                    }
                                }
                                    ?: run { lastNoteUpper = prevLastNote }
                                // Each harmony name is used by at most one note on this staff.
                                chordNameUpper = null
                            } else {
                                val prevLastNote = lastNoteLower
                                // Same flow as the upper staff, except that marks are always
                                // sorted ascending and chords are tagged staff 2.
                                lowerChordMarks.sort()
                                lastNoteLower =
                                    addNote(
                                        parsedNote,
                                        timeLower,
                                        lastNoteLower,
                                        lowerChordMarks,
                                        chordNameLower,
                                        divisions
                                    )
                                lowerChordMarks.clear()
                                lastNoteLower?.let { nn ->
                                    nn.staff = 2
                                    nn.hasAccidental = nn.notes.any { n -> n.needsAccidental }

                                    if (prevLastNote == null || nn !== prevLastNote) {
                                        allNotes.add(nn)
                                        lowerNotes.add(nn)
                                        mcLower.add(nn)

                                        timeLower += nn.duration
                                        time += nn.duration

                                    } else {
                                        lastNoteLower = prevLastNote
                                    }
                                }
                                    ?: run { lastNoteLower = prevLastNote }
                                chordNameLower = null
                            }

                            // Remembers the measure number of the last non-rest chord on each
                            // staff; parseNote compares it to clear that staff's accidentals when
                            // the measure changes.
                            lastNoteUpper?.let { if (!it.isRest) lastNoteDNumUpper = it.measureNumber }
                            lastNoteLower?.let { if (!it.isRest) lastNoteDNumLower = it.measureNumber }

                        } // end note
                    }
                }

                // Groups are kept only if the measure created at least one new chord on that
                // staff.
                if (mcUpper.isNotEmpty()) upperMeasures.add(mcUpper)
                if (mcLower.isNotEmpty()) lowerMeasures.add(mcLower)
            }
        }

        // sortWith is stable, so chords with equal start times keep their insertion order.
        allNotes.sortWith(StartTimeComparator)
        upperNotes.sortWith(StartTimeComparator)
        lowerNotes.sortWith(StartTimeComparator)

        // Only the upper cursor sets the total, even when the lower staff runs longer.
        totalDuration = timeUpper
    }

    /**
     * Key-signature map by pitch class for the note being added; parse2 writes it before each
     * addNote.
     */
    private var keysSignatureToUse = mutableMapOf<Int, Int>()
    /**
     * Accidentals already shown in the current measure for each staff, keyed by the MIDI number of
     * the unaltered letter, so an accidental on F4 does not carry over to F5.
     */
    private val keysSignatureUpper = mutableMapOf<Int, Int>()
    private val keysSignatureLower = mutableMapOf<Int, Int>()

    /**
     * Measure number of the last non-rest chord per staff; -1 until there is one.
     */
    private var lastNoteDNumUpper = -1
    private var lastNoteDNumLower = -1

    /**
     * Turns one Note into a Chord. A rest makes a new rest chord, a chord note joins lastN and
     * returns it, and any other note makes a new chord. It returns null for a non-positive MIDI
     * number, or for a chord note with no previous chord. time is the staff's cursor, and
     * divisions is the measure number.
     */
    private fun addNote(
        n: Note,
        time: Int,
        lastN: Chord?,
        chordMarks: MutableList<Int>,
        chordName: String?,
        divisions: Int
    ): Chord? {
        // Returns lastN itself, which the caller uses to see that no new chord was made; applyNote
        // runs before the note is added to notes, and generated stays null.
        fun parseChord(): Chord? {
            lastN?.applyNote(n)
            lastN?.notes?.add(n)
            return lastN
        }

        // Rest chords get no marks, stem or beams, and skip accidental and shortest-note tracking.
        // startTimeMs is time × seconds per division × 1000, so at 1/512 s per division, time 512
        // gives 1000 ms.
        fun parseRest(): Chord {
            val c = Chord(n.type, n.duration, time, true)
            c.startTimeMs = secondsPerDivision * (time * 1000f)
            c.chordName = chordName
            n.generated = c
            c.measureNumber = divisions
            return c
        }

        fun parseNote(): Chord? {
            // This check comes first, so such notes leave shortestNote and the accidental maps
            // untouched.
            if (n.midiNumber() <= 0) return null

            // note length relative to a whole note, by NoteType ordinal
            val nd = when (n.type.ordinal) {
                // Each ordinal step doubles the length, from 1/1024 at ordinal 0 to 8 at ordinal
                // 13; any higher ordinal throws.
                0 -> 1 / 1024f
                1 -> 1 / 512f
                2 -> 1 / 256f
                3 -> 1 / 128f
                4 -> 1 / 64f
                5 -> 1 / 32f
                6 -> 1 / 16f
                7 -> 1 / 8f
                8 -> 1 / 4f
                9 -> 1 / 2f
                10 -> 1f
                11 -> 2f
                12 -> 4f
                13 -> 8f
                else -> throw NoWhenBranchMatchedException()
            }
            // Dots are not counted, so a dotted note counts at its undotted length.
            if (shortestNote > nd) shortestNote = nd
            var keysSign: MutableMap<Int, Int>

            // The accidental map follows the staff of lastN, which parse2 tags with the caller's
            // staff. With no previous chord, the upper map is used and not cleared. A map is
            // cleared when the measure number differs from that staff's last non-rest chord.
            when (lastN?.staff) {
                1 -> {
                    if (divisions != lastNoteDNumUpper) keysSignatureUpper.clear()
                    keysSign = keysSignatureUpper
                }
                2 -> {
                    if (divisions != lastNoteDNumLower) keysSignatureLower.clear()
                    keysSign = keysSignatureLower
                }
                else -> keysSign = keysSignatureUpper
            }

            // idx is the MIDI number of the unaltered letter: F#4 (66, alter 1) gives 65, and
            // keyMidi is its pitch class, 5.
            val idx = n.midiNumber() - n.pitch.alter
            val keyMidi = idx % 12
            val alterInMeasure = keysSign[idx]
            val alterFromKeySign = keysSignatureToUse[keyMidi]
            // A natural cancels when the same letter was altered earlier in this measure; the
            // second clause holds whenever the sounding pitch class is in the key-signature map.
            val cancelsAlter = n.pitch.alter == 0 && alterInMeasure != null && alterInMeasure != 0 ||
                    keysSignatureToUse[n.midiNumber() % 12] != null
            var needsShift = n.pitch.alter != 0 || cancelsAlter

            // decide whether the note shows an accidental sign
            if (needsShift) {
                // The sign is dropped if this measure already showed the same alteration on this
                // letter, unless noteStyle.value is 6. Otherwise a key-signature letter needs one
                // only if its alteration differs. In G major, with map {5: 1}, F#4 needs none,
                // while F4 (alter 0) needs a natural because 1 differs from 0.
                needsShift = if (alterInMeasure != null && alterInMeasure == n.pitch.alter && noteStyle.value != 6) {
                    false
                } else if (alterFromKeySign != null) {
                    alterFromKeySign != n.pitch.alter
                } else {
                    true
                }
            }
            if (needsShift) {
                // Recording the shown alteration lets later matching notes in the measure skip the
                // sign; a natural records 0.
                keysSign[idx] = n.pitch.alter
            }
            n.needsAccidental = needsShift

            // Chord members still go through the accidental check above, then join lastN; without
            // a lastN they are dropped.
            if (n.isChord) {
                lastN ?: return null
                return parseChord()
            }

            val c = Chord(n.type, n.duration, time, false)
            c.startTimeMs = secondsPerDivision * (time * 1000f)
            c.chordName = chordName
            // Copied because the caller clears its list as soon as addNote returns.
            c.chordMarks = ArrayList(chordMarks)
            n.generated = c
            c.notes.add(n)
            // Whole notes never get a stem, whatever the stem element said.
            c.stem = if (n.type == NoteType.WHOLE) StemType.NONE else n.stem
            c.beam1 = n.beam1?.type
            c.beam2 = n.beam2?.type
            c.beam3 = n.beam3?.type
            c.measureNumber = divisions
            c.applyNote(n)
            return c
        }

        return if (n.rest) parseRest() else parseNote()
    }

    /**
     * Parsed form of one note element, filled field by field in parse2 and then handed to addNote.
     */
    data class Note(
        var rest: Boolean = false,
        var isChord: Boolean = false,
        var dot: Boolean = false,
        var pitch: Pitch = Pitch(),
        var type: NoteType = NoteType.WHOLE,
        var stem: StemType = StemType.NONE,
        var duration: Int = 0,
        var beam1: Beam? = null,
        var beam2: Beam? = null,
        var beam3: Beam? = null,
        var tieOrientation: TieOrientation? = null,
        var verticalMoves: Int = 0 // amount of vertical moves (of natural keys) to reach the note

    ) {

        /**
         * Points back to the chord a rest or a chord-starting note created; notes that join an
         * existing chord leave it null.
         */
        var generated: Chord? = null
        var next: Note? = null
        /**
         * Set by parseNote; parse2 reads it to set the chord's hasAccidental.
         */
        var needsAccidental: Boolean = false
        var handled: Boolean = false
        val pitchName: String
            get() = when (midiNumber() % 12) {
                // Names use sharps only, so Bb4 reads A#; a negative MIDI number gives a negative
                // remainder and an empty name.
                0 -> "C"
                1 -> "C#"
                2 -> "D"
                3 -> "D#"
                4 -> "E"
                5 -> "F"
                6 -> "F#"
                7 -> "G"
                8 -> "G#"
                9 -> "A"
                10 -> "A#"
                11 -> "B"
                else -> ""
            }

        fun midiNumber() = pitch.midiNumber()

    }

    /**
     * number keeps the raw attribute value, or null when it is absent.
     */
    data class Beam(
        var type: BeamType,
        var number: Int?
    )

    /**
     * Defaults give C with octave 0, which is MIDI 12.
     */
    data class Pitch(
        var octave: Int = 0,
        var alter: Int = 0,
        var step: String = "C"
    ) {

        val octaveOffset = 1
        /**
         * (octave + 1) × 12 + step + alter: C4 gives 60, A4 gives 69, and Bb3 gives 48 + 11 - 1 =
         * 58.
         */
        fun midiNumber() = (octave + octaveOffset) * 12 + stepPitch + alter
        /**
         * Letters outside A to G, including lowercase ones, count as C.
         */
        val stepPitch
            get() = when (step) {
                "A" -> 9
                "B" -> 11
                "C" -> 0
                "D" -> 2
                "E" -> 4
                "F" -> 5
                "G" -> 7
                else -> 0
            }
    }

    /**
     * Per-staff result. tempoTimeMultiplierConstant receives secondsPerDivision, and chords refers
     * to the parser's own list.
     */
    data class Parsed(
        val divisions: Int,
        val tempoTimeMultiplierConstant: Float,
        val duration: Int,
        val fifths: Int,
        val beats: Int,
        val beatType: Int,
        val shortestNote: Float,
        val clef: Clef?,
        val chords: List<Chord>?
    ) {
        /**
         * False when there is no clef.
         */
        val isTrebleClef get() = clef?.sign == "G"
    }

    object StartTimeComparator : Comparator<Chord> {
        /**
         * Negative when o1 starts earlier, giving ascending start order.
         */
        override fun compare(o1: Chord, o2: Chord): Int = o1.startTime - o2.startTime
    }
}
