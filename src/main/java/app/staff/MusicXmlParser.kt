/*
 * Reads a MusicXML score-partwise document into timed chord groups for one or two staves. parse
 * walks every part and measure in document order. Attributes elements update the shared divisions,
 * key, time and clef state, which then applies to the notes that follow. Each note goes through
 * createGroup: it starts a new NoteChord, or joins the previous group of its staff when it is a
 * chord note, and it decides whether an accidental sign is drawn. Per-staff running positions give
 * each group its start time in milliseconds. buildPart and the getters only read what parse filled
 * in, so they must be called after it.
 */
package app.staff

import androidx.datastore.preferences.protobuf.h0_2
import com.galmefen.piano.keyboard.staff.BeamType
import com.galmefen.piano.keyboard.staff.NoteStyle
import com.galmefen.piano.keyboard.staff.NoteType
import com.galmefen.piano.keyboard.staff.StemType
import com.galmefen.piano.keyboard.staff.TieOrientation
import java.io.FileInputStream
import javax.xml.XMLConstants
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import kotlin.math.abs

/**
 * parse appends to the lists and never clears them, so each instance should be parsed once. tempo
 * counts quarter notes per minute, because divisions counts divisions per quarter note.
 */
class MusicXmlParser(
    val inputStream: FileInputStream,
    val tempo: Float,
    val noteStyle: NoteStyle
) {
    /**
     * Keyed by the shared division count when the harmony element is read. A later harmony at the
     * same count replaces the earlier symbol.
     */
    val chordSymbols = mutableMapOf<Int, String>()
    /**
     * Holds the groups of both staves, sorted by start time at the end of parse.
     */
    val groups = mutableListOf<NoteChord>()
    val partOneGroups = mutableListOf<NoteChord>()
    val partTwoGroups = mutableListOf<NoteChord>()
    /**
     * A measure is added only if it got at least one group on this staff, so list indices need not
     * match measure numbers.
     */
    val partOneMeasures = mutableListOf<Measure>()
    val partTwoMeasures = mutableListOf<Measure>()
    /**
     * Keyed by letter note (MIDI number minus alter), these maps hold the alter last drawn in the
     * current measure of each staff. createGroup clears the map of a staff when that staff's
     * measure changes.
     */
    val partOneAlters = mutableMapOf<Int, Int>()
    val partTwoAlters = mutableMapOf<Int, Int>()
    /**
     * Holds the measure number of the last non-rest group of each staff, read from the group's
     * accidentals field; -1 before any note.
     */
    var lastMeasureOne = -1
    var lastMeasureTwo = -1
    /**
     * Only notes with a pitch element move these. With no pitched notes they stay at 0 and 100, so
     * the lowest value exceeds the highest.
     */
    var maxPitch = 0
    var minPitch = 100
    /**
     * Set at the end of parse from staff one's running total, in divisions.
     */
    var totalDuration = 0
    /**
     * Turns false as soon as a clef numbered 2 is read, even if no note ever uses staff two.
     */
    var singleStaff = true
    var primaryClef: Clef? = null
    var secondaryClef: Clef? = null
    /**
     * Counts divisions per quarter note and stays at 256 until a divisions element is read. A
     * change applies to groups created after it, but buildPart reports only the final value.
     */
    var divisions = 256
    /**
     * Smallest NoteType.toFloat() among pitched notes, starting from 1.0.
     */
    var minScale = 1.0f
    /**
     * Until a key element is read, notes are treated as fifths = 0, so no sharp or flat applies.
     */
    var fifths = 0
    /**
     * Time signature, 4/4 until a time element is read; only the last one read is kept.
     */
    var beats = 4
    var beatType = 4
    /**
     * Rebuilt from fifths before every note, so a key change applies from the next note on.
     */
    var keyAlters = mutableMapOf<Int, Int>()

    /**
     * Example: divisions 256 and tempo 120 give 512 divisions per second, so one division lasts
     * 1/512 s. A tempo or divisions of 0 gives Infinity, since the math is in Float.
     */
    fun getSecondsPerDivision(): Float {
        val divisionsPerSecond = divisions * tempo / 60.0f
        return 1.0f / divisionsPerSecond
    }

    val pitches: Set<Int> get() {
        // Rest groups hold no notes, so only sounding pitches appear, each once. The set is empty
        // before parse or when nothing was read.
        return groups.flatMap { it.notes }.map { it.pitch.midiNumber() }.toSet()
    }

    /**
     * Returns the same value as getSecondsPerDivision.
     */
    fun secondsPerDivision() = getSecondsPerDivision()

    fun isSingleStaff() = singleStaff

    /** The highest and lowest MIDI notes of the score, the keys the keyboard must show. */
    val highestNote: Int get() = maxPitch
    val lowestNote: Int get() = minPitch

    /** The staff time (ms) a music event starts at: the beginning of the score. */
    fun initialPosition(): Long = 0L

    /**
     * Elements are handled in reading order, so an attributes element affects only the notes after
     * it. Malformed XML or non-numeric text in a numeric element makes this method throw, and
     * anything read before the failure stays in the fields.
     */
    fun parse() {
        val factory = DocumentBuilderFactory.newInstance()
        // Entity expansion, external DTDs and XInclude are turned off, so a score file cannot make
        // the parser read other files or network resources. A parser that does not know one of
        // these features (Android's) throws, and parsing goes on without the rest.
        try {
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true)
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        } catch (e: ParserConfigurationException) {
        }
        factory.isXIncludeAware = false
        factory.isExpandEntityReferences = false
        val builder = factory.newDocumentBuilder()
        val xmlDocument = builder.parse(inputStream)
        val nodes = h0_2.k(xmlDocument)
        // Only score-partwise is handled. For anything else, parse returns with every collection
        // empty and every field at its default.
        val scoreNode = nodes.firstOrNull() ?: return
        if (scoreNode.nodeName != "score-partwise") {
            return
        }
        // Integer words from direction elements wait here until the next note of their staff, then
        // become that group's fingerings.
        val partOneWords = mutableListOf<Int>()
        val partTwoWords = mutableListOf<Int>()
        // Running start positions in divisions for each staff. Only group durations advance them;
        // forward and backup do not.
        var totalOne = 0
        var totalTwo = 0
        // Shared by both staves. Groups and forward add to it and backup subtracts from it; it is
        // used only as the key of chordSymbols.
        var totalDivisions = 0
        // Chord notes join these groups. They are not reset at measure or part boundaries.
        var lastGroupOne: NoteChord? = null
        var lastGroupTwo: NoteChord? = null
        // A pending harmony symbol per staff. The next group of that staff takes it, and it is
        // then cleared.
        var chordSymbol: String? = null
        var chordSymbolTwo: String? = null
        // All parts share the running totals. A note with no staff element counts as staff one, so
        // a second part's notes continue after the first part's on staff one.
        val partNodes = h0_2.h(scoreNode, "part")
        for (partNode in partNodes) {
            val measureNodes = h0_2.h(partNode, "measure")
            for (measureNode in measureNodes) {
                val measureNumberAttr = h0_2.b(measureNode, "number")
                // A missing number attribute gives 0. A non-numeric value throws
                // NumberFormatException.
                val measureNumber = if (measureNumberAttr != null) measureNumberAttr.getNodeValue().toInt() else 0
                // Created fresh for each measure. They are kept only if they receive groups.
                val measureOne = Measure()
                val measureTwo = Measure()
                val noteNodes = h0_2.k(measureNode)
                for (noteNode in noteNodes) {
                    when (noteNode.getNodeName()) {
                        "attributes" -> {
                            val attrNodes = h0_2.k(noteNode)
                            for (attrNode in attrNodes) {
                                when (attrNode.getNodeName()) {
                                    "divisions" -> divisions = attrNode.getTextContent().toInt()
                                    "key" -> fifths = h0_2.g(attrNode, "fifths")!!.getTextContent().toInt()
                                    "time" -> {
                                        beats = h0_2.g(attrNode, "beats")!!.getTextContent().toInt()
                                        beatType = h0_2.g(attrNode, "beat-type")!!.getTextContent().toInt()
                                    }
                                    "clef" -> {
                                        val clef = Clef()
                                        clef.sign = "G"
                                        clef.line = 2
                                        // The number child element, if present, overrides the
                                        // attribute. Clef numbers other than 1 and 2 are read but
                                        // not stored.
                                        var numberAttr = h0_2.b(attrNode, "number")
                                        var clefNumber =
                                            if (numberAttr != null) numberAttr.getNodeValue().toInt() else 1
                                        val clefChildNodes = h0_2.k(attrNode)
                                        for (clefNode in clefChildNodes) {
                                            when (clefNode.getNodeName()) {
                                                "sign" -> clef.sign = clefNode.getTextContent()
                                                "line" -> clef.line = clefNode.getTextContent().toInt()
                                                "number" -> clefNumber = clefNode.getTextContent().toInt()
                                            }
                                        }
                                        when (clefNumber) {
                                            1 -> primaryClef = clef
                                            2 -> {
                                                secondaryClef = clef
                                                singleStaff = false
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        "direction" -> {
                            val directionChildNodes = h0_2.k(noteNode)
                            var staffNumber = 1
                            var words: MutableList<Int>? = null
                            // The words list is replaced at each direction-type, so only the last
                            // one's words are kept. Text that is not an integer is dropped.
                            for (directionNode in directionChildNodes) {
                                if (directionNode.getNodeName() == "direction-type") {
                                    val wordNodes = h0_2.h(directionNode, "words")
                                    words = mutableListOf()
                                    for (wordNode in wordNodes) {
                                        wordNode.getTextContent().toIntOrNull()?.let {
                                            words.add(it)
                                        }
                                    }
                                } else if (directionNode.getNodeName() == "staff") {
                                    staffNumber = directionNode.getTextContent().toInt()
                                }
                            }
                            // A direction with no direction-type adds nothing. Any staff number
                            // other than 1 sends the words to staff two.
                            if (words != null) {
                                if (staffNumber == 1) {
                                    partOneWords.addAll(words)
                                } else {
                                    partTwoWords.addAll(words)
                                }
                            }
                        }
                        "forward" -> {
                            val forwardChildNodes = h0_2.k(noteNode)
                            for (forwardNode in forwardChildNodes) {
                                if (forwardNode.getNodeName() == "duration") {
                                    // Example: totalDivisions 512 and a forward of 256 gives 768.
                                    totalDivisions += forwardNode.getTextContent().toInt()
                                }
                            }
                        }
                        "backup" -> {
                            val backupChildNodes = h0_2.k(noteNode)
                            for (backupNode in backupChildNodes) {
                                if (backupNode.getNodeName() == "duration") {
                                    // Backup moves the shared count back, so the other staff's
                                    // harmony symbols get the right key.
                                    totalDivisions -= backupNode.getTextContent().toInt()
                                }
                            }
                        }
                        "harmony" -> {
                            val harmonyChildNodes = h0_2.k(noteNode)
                            var symbol: String? = null
                            // Only root-step is read. The symbol is the step text, with "m" added
                            // when kind is minor. Example: step D and kind minor give "Dm"; any
                            // other kind leaves just "D".
                            var kind: String? = "major"
                            var staffNumber = 1
                            for (harmonyNode in harmonyChildNodes) {
                                when (harmonyNode.getNodeName()) {
                                    "root" -> {
                                        val rootNodes = h0_2.k(harmonyNode)
                                        for (rootNode in rootNodes) {
                                            if (rootNode.getNodeName() == "root-step") {
                                                symbol = rootNode.getTextContent()
                                            }
                                        }
                                    }
                                    "kind" -> kind = harmonyNode.getTextContent()
                                    "staff" -> staffNumber = harmonyNode.getTextContent().toInt()
                                }
                            }
                            if (symbol != null) {
                                if (kind == "minor") {
                                    symbol = "${symbol}m"
                                }
                                chordSymbols[totalDivisions] = symbol
                                // Any staff number other than 1 goes to staff two. A second
                                // harmony before the next note on the same staff replaces the
                                // pending symbol.
                                if (staffNumber == 1) {
                                    chordSymbol = symbol
                                } else {
                                    chordSymbolTwo = symbol
                                }
                            }
                        }
                        "note" -> {
                            // Every note field is reset. A note with no pitch element keeps step
                            // C, octave 0 and alter 0.
                            val pitch = Pitch()
                            pitch.octave = 0
                            pitch.alter = 0
                            pitch.step = "C"
                            val note = Note()
                            note.isRest = false
                            note.isChordNote = false
                            note.isDotted = false
                            note.pitch = pitch
                            note.noteType = NoteType.WHOLE
                            note.stem = StemType.NONE
                            note.duration = 0
                            note.beam1 = null
                            note.beam2 = null
                            note.beam3 = null
                            note.tieOrientation = null
                            note.linePosition = 0
                            var staffNumber = 1
                            val noteChildNodes = h0_2.k(noteNode)
                            for (noteChildNode in noteChildNodes) {
                                when (noteChildNode.getNodeName()) {
                                    "duration" -> note.duration = noteChildNode.getTextContent().toInt()
                                    "pitch" -> {
                                        val pitchChildNodes = h0_2.k(noteChildNode)
                                        for (pitchNode in pitchChildNodes) {
                                            when (pitchNode.getNodeName()) {
                                                "octave" -> pitch.octave = pitchNode.getTextContent().toInt()
                                                "step" -> pitch.step = pitchNode.getTextContent()
                                                "alter" -> pitch.alter = pitchNode.getTextContent().toInt()
                                            }
                                        }
                                        // Rests have no pitch element, so they never move maxPitch
                                        // or minPitch.
                                        val pitchNumber = note.pitch.midiNumber()
                                        if (pitchNumber > maxPitch) {
                                            maxPitch = pitchNumber
                                        }
                                        if (pitchNumber < minPitch) {
                                            minPitch = pitchNumber
                                        }
                                    }
                                    "rest" -> note.isRest = true
                                    "chord" -> note.isChordNote = true
                                    "type" -> {
                                        // Unknown type text falls back to WHOLE. Unknown stem text
                                        // likewise falls back to NONE.
                                        note.noteType = NoteType.map[noteChildNode.getTextContent()] ?: NoteType.WHOLE
                                    }
                                    "dot" -> note.isDotted = true
                                    "stem" -> {
                                        note.stem = StemType.map[noteChildNode.getTextContent()] ?: StemType.NONE
                                    }
                                    "beam" -> {
                                        val numberAttr = h0_2.b(noteChildNode, "number")
                                        // A beam with no number attribute, or with a number above
                                        // 3, is built but not stored on the note. Unknown beam
                                        // text falls back to BEGIN.
                                        val numberNum = numberAttr?.getNodeValue()?.toInt()
                                        val beamType = BeamType.map[noteChildNode.getTextContent()] ?: BeamType.BEGIN
                                        val beam = Beam()
                                        beam.type = beamType
                                        beam.number = numberNum
                                        when (numberNum) {
                                            1 -> note.beam1 = beam
                                            2 -> note.beam2 = beam
                                            3 -> note.beam3 = beam
                                        }
                                    }
                                    "staff" -> {
                                        staffNumber = noteChildNode.getTextContent().toInt()
                                    }
                                    "tie" -> {
                                        val typeNode = h0_2.b(noteChildNode, "type")
                                        // Only a tie start sets an orientation, which defaults to
                                        // STEM. The note's notations are searched for a tied start
                                        // with an orientation attribute; unknown orientation text
                                        // also gives STEM. Notes without a tie start keep null.
                                        if (typeNode?.getNodeValue() == "start") {
                                            note.tieOrientation = TieOrientation.STEM
                                            val notationNode = h0_2.g(noteNode, "notations")
                                            if (notationNode != null) {
                                                val tiedNodes = h0_2.h(notationNode, "tied")
                                                for (tiedNode in tiedNodes) {
                                                    val tiedTypeNode = h0_2.b(tiedNode, "type")
                                                    if (tiedTypeNode?.getNodeValue() == "start") {
                                                        val orientationNode = h0_2.b(tiedNode, "orientation")
                                                        val orientation = orientationNode?.getNodeValue()
                                                        if (orientation != null) {
                                                            note.tieOrientation = TieOrientation.map[orientation] ?: TieOrientation.STEM
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The keys are pitch classes (midi % 12). Positive fifths mark that
                            // many of them with +1, in the order 5, 0, 7, 2, 9, 4, 11. Negative
                            // fifths mark the same classes in reverse order with -1. Example:
                            // fifths 3 gives {5: 1, 0: 1, 7: 1}, and fifths -2 gives {11: -1, 4:
                            // -1}. Values beyond 7 or -7 act as 7 or -7.
                            val accidentals = mutableMapOf<Int, Int>()
                            if (fifths > 0) {
                                accidentals[5] = 1
                                if (fifths > 1) {
                                    accidentals[0] = 1
                                    if (fifths > 2) {
                                        accidentals[7] = 1
                                        if (fifths > 3) {
                                            accidentals[2] = 1
                                            if (fifths > 4) {
                                                accidentals[9] = 1
                                                if (fifths > 5) {
                                                    accidentals[4] = 1
                                                    if (fifths > 6) {
                                                        accidentals[11] = 1
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (fifths < 0) {
                                accidentals[11] = -1
                                if (fifths < -1) {
                                    accidentals[4] = -1
                                    if (fifths < -2) {
                                        accidentals[9] = -1
                                        if (fifths < -3) {
                                            accidentals[2] = -1
                                            if (fifths < -4) {
                                                accidentals[7] = -1
                                                if (fifths < -5) {
                                                    accidentals[0] = -1
                                                    if (fifths < -6) {
                                                        accidentals[5] = -1
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            keyAlters = accidentals
                            // Staff steps are counted from a reference pitch number. It is 60 for
                            // a staff under a G clef and 36 in every other case.
                            val bottomLine = if ((if (staffNumber == 1) primaryClef else secondaryClef)?.sign == "G") 1 else 0
                            val c4 = (if (bottomLine != 0) 4 else 2) * 12 + 12
                            val noteNumber = note.pitch.midiNumber() - c4
                            // There are seven staff steps per octave, and mod 1 shares step 0 with
                            // mod 0. Example on a staff-one G clef: pitch 64 gives noteNumber 4,
                            // octave 0, mod 4, so moves is 2. Below the reference the steps are
                            // counted on the distance and then made negative.
                            val octave = abs(noteNumber) / 12
                            val mod = abs(noteNumber) % 12
                            val divisor = octave * 7
                            val moves = if (noteNumber >= 0) when (mod) {
                                0 -> 0
                                11 -> 6
                                1 -> 0
                                2, 3 -> 1
                                4 -> 2
                                5, 6 -> 3
                                7, 8 -> 4
                                9, 10 -> 5
                                else -> 0
                            } else when (mod) {
                                0 -> 0
                                2, 3 -> 2
                                1 -> 1
                                4, 5 -> 3
                                6, 7 -> 4
                                8 -> 5
                                9, 10 -> 6
                                11 -> 7
                                else -> 0
                            }
                            // Example on a staff-one G clef: pitch 57 gives noteNumber -3, octave
                            // 0, mod 3 and moves 2, so the position is -2. Pitch 48 gives
                            // noteNumber -12, so divisor 7 makes it -7.
                            var movesFinal = if (noteNumber >= 0) divisor + moves else divisor * -1 - moves
                            // Alter -1 raises the position by one step. Example: mod 10 gives 5
                            // moves, and with alter -1 the position is 6.
                            if (note.pitch.alter == -1) {
                                movesFinal++
                            }
                            note.linePosition = movesFinal

                            // Fingerings are drawn top down: staff one's collected words are sorted
                            // high to low, except under an F clef, where they go low to high as on
                            // staff two. The list is cleared after every note on the staff.
                            if (staffNumber == 1) { //part one note
                                if (primaryClef?.sign == "F") {
                                    partOneWords.sort()
                                } else {
                                    partOneWords.sortWith(reverseOrder())
                                }
                                // A group's start position is the staff's running total before the
                                // note.
                                val group = createGroup(note, totalOne, lastGroupOne, partOneWords, chordSymbol, measureNumber)
                                partOneWords.clear()
                                group?.let {
                                    // tieCount marks the staff the group belongs to. createGroup
                                    // reads it from the previous group to choose which alter map
                                    // and last measure to check.
                                    it.tieCount = 1
                                    // True when any note of the group was marked to draw an
                                    // accidental sign.
                                    it.hasAlterSign = it.notes.any { note -> note.tiedPrevious }
                                    // For a chord note, createGroup returns the existing group.
                                    // The identity check stops it from being added twice and from
                                    // advancing the totals again.
                                    if (lastGroupOne == null || it !== lastGroupOne) {
                                        groups.add(it)
                                        partOneGroups.add(it)
                                        measureOne.chords.add(it)
                                        // Only the group's own duration advances the totals; chord
                                        // notes add nothing. Example: a group of 256 at totalOne 0
                                        // moves the next start to 256.
                                        totalOne += it.duration
                                        totalDivisions += it.duration
                                        lastGroupOne = it
                                    }
                                }
                                // The symbol is consumed even when createGroup returned null.
                                chordSymbol = null
                            } else { //part two note
                                partTwoWords.sort()
                                val group = createGroup(note, totalTwo, lastGroupTwo, partTwoWords, chordSymbolTwo, measureNumber)
                                partTwoWords.clear()
                                group?.let {
                                    it.tieCount = 2
                                    it.hasAlterSign = it.notes.any { note -> note.tiedPrevious }
                                    if (lastGroupTwo == null || it !== lastGroupTwo) {
                                        groups.add(it)
                                        partTwoGroups.add(it)
                                        measureTwo.chords.add(it)
                                        totalTwo += it.duration
                                        totalDivisions += it.duration
                                        lastGroupTwo = it
                                    }
                                }
                                chordSymbolTwo = null
                            }
                            // After every note, both staves record the measure number of their
                            // last non-rest group. createGroup compares against it to see when a
                            // new measure begins.
                            lastGroupOne?.let {
                                if (!it.isRest) {
                                    val accidental = it.accidentals
                                    if (accidental != lastMeasureOne) {
                                        lastMeasureOne = accidental
                                    }
                                }
                            }
                            lastGroupTwo?.let {
                                if (!it.isRest) {
                                    val accidental = it.accidentals
                                    if (accidental != lastMeasureTwo) {
                                        lastMeasureTwo = accidental
                                    }
                                }
                            }
                        }
                    }
                }
                // Measures of a staff with no groups there are skipped.
                if (measureOne.chords.isNotEmpty()) {
                    partOneMeasures.add(measureOne)
                }
                if (measureTwo.chords.isNotEmpty()) {
                    partTwoMeasures.add(measureTwo)
                }
            }
        }
        // Sorts by start time in ms. The sort is stable, so groups that start together keep the
        // order they were read in.
        val noteChordComparator = compareBy<NoteChord> { it.scale }
        groups.sortWith(noteChordComparator)
        partOneGroups.sortWith(noteChordComparator)
        partTwoGroups.sortWith(noteChordComparator)
        // Only staff one's total is used as the score length.
        totalDuration = totalOne
    }

    /**
     * Number 0 selects staff one. Any other number selects staff two, but only when there are two
     * staves; otherwise clef and chords stay null. Example: buildPart(1) on a single-staff score
     * returns null for both.
     */
    fun buildPart(number: Int): ParsedMeasure {
        var clef: Clef? = null
        var chords: List<NoteChord>? = null
        if (number == 0) {
            clef = primaryClef
            chords = partOneGroups
        } else if (!singleStaff) {
            clef = secondaryClef
            chords = partTwoGroups
        }
        return ParsedMeasure(
            divisions,
            getSecondsPerDivision(),
            totalDuration,
            fifths,
            beats,
            beatType,
            minScale,
            clef,
            chords
        )
    }

    /**
     * Returns a new group for a rest or a non-chord note, and the previous group for a chord note.
     * It returns null when the MIDI number is 0 or less, or for a chord note with no previous
     * group. It also marks whether the note draws an accidental sign and records that sign in the
     * staff's alter map.
     */
    fun createGroup(
        note: Note,
        count: Int,
        lastGroup: NoteChord?,
        words: MutableList<Int>,
        symbol: String?,
        measureNumber: Int
    ): NoteChord? {
        if (note.isRest) {
            val group = NoteChord(
                note.noteType,
                note.duration,
                count,
                true
            )
            // Converts the start position from divisions to ms. Example: divisions 256, tempo 120
            // and count 512 give 1/512 * 512000 = 1000 ms.
            group.scale = getSecondsPerDivision() * (count * 1000.0f)
            group.harmony = symbol
            note.chord = group
            // The accidentals field holds the measure number; the last-measure fields read it
            // later.
            group.accidentals = measureNumber
            return group
        }
        val midi = note.pitch.midiNumber()
        // Such a note leaves no group and no alter record, but maxPitch and minPitch may already
        // include it.
        if (midi <= 0) {
            return null
        }
        if (minScale > note.noteType.toFloat()) {
            minScale = note.noteType.toFloat()
        }
        val tieCount = lastGroup?.tieCount
        var alterMap = partOneAlters
        var tied: Boolean
        // When the measure differs from the one last recorded for that staff, its alter map is
        // cleared, so signs drawn in an earlier measure no longer count. If there is no previous
        // group, partOneAlters is used and nothing is cleared.
        if (tieCount == 1) {
            tied = measureNumber == lastMeasureOne
            if (!tied) {
                partOneAlters.clear()
            }
        } else if (tieCount == 2) {
            tied = measureNumber == lastMeasureTwo
            alterMap = partTwoAlters
            if (!tied) {
                alterMap = partTwoAlters
                alterMap.clear()
            }
        }
        // Example: pitch 66 with alter 1 gives letterNote 65 and octaveAdjust 5.
        val letterNote = midi - note.pitch.alter
        val octaveAdjust = letterNote % 12
        val one = alterMap[letterNote]
        val key = keyAlters[octaveAdjust]
        // Decides whether the note shows an accidental sign, and the result is stored in
        // tiedPrevious. A note with alter 0 needs a sign only if its letter was altered earlier
        // in this measure or keyAlters has its pitch class. Example with fifths = 1 (keyAlters {5:
        // 1}): pitch 66 with alter 1 has letterNote 65 and key 1, which equals alter, so no sign
        // is drawn. Pitch 65 with alter 0 finds keyAlters[5], and key 1 differs from alter 0, so a
        // sign is drawn.
        var isPreviousAccidental = ((note.pitch.alter == 0) && (one != null && one != 0))
        isPreviousAccidental = isPreviousAccidental || (keyAlters[midi % 12] != null)
        val needAccidental = if ((note.pitch.alter == 0) && (!isPreviousAccidental)) false else true
        // With noteStyle value 6, an alter already drawn in this measure does not suppress the
        // sign.
        val mustCheck = (noteStyle.value == 6)
        // A needed sign is dropped when the same alter was already drawn in this measure, or when
        // the key signature already gives it. Example: with fifths 0, pitch 66 with alter 1 finds
        // neither, so the sign is drawn and 1 is stored under letter 65.
        tied = if (needAccidental) {
            if ((one != null) && (one == note.pitch.alter) && (!mustCheck)) {
                false
            } else if ((key != null) && (key == note.pitch.alter)) {
                false
            } else {
                true
            }
        } else {
            false
        }
        // Storing the drawn alter lets a repeat of it later in the measure skip the sign.
        if (tied) {
            alterMap[letterNote] = note.pitch.alter
        }
        note.tiedPrevious = tied
        if (!note.isChordNote) {
            val group = NoteChord(
                note.noteType,
                note.duration,
                count,
                false
            )
            group.scale = getSecondsPerDivision() * (count * 1000.0f)
            group.harmony = symbol
            // The words are copied because the caller clears its list right after this call.
            group.fingerings = ArrayList(words)
            note.chord = group
            group.notes.add(note)
            // Whole notes never get a stem, whatever the stem element says.
            group.stemType = if (note.noteType == NoteType.WHOLE) StemType.NONE else note.stem
            // Beam levels 1, 2 and 3 feed beamType, secondaryBeamType and tertiaryBeamType.
            group.beamType = note.beam1?.type
            group.secondaryBeamType = note.beam2?.type
            group.tertiaryBeamType = note.beam3?.type
            group.accidentals = measureNumber
            group.countNote(note)
            return group
        } else if (lastGroup != null) {
            lastGroup.countNote(note)
            lastGroup.notes.add(note)
            return lastGroup
        }
        // A chord note that has no previous group on its staff is dropped.
        return null
    }
}
