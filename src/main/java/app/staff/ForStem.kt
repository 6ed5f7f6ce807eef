package app.staff

/**
 * Orders a chord's notes for its stem by staff position: from the lowest note up when [upward]
 * (stem up), from the highest down otherwise, so the note at the stem's foot comes first and,
 * of two notes a step apart, the later one is the one drawn on the other side of the stem.
 */
class ForStem(private val upward: Boolean) : Comparator<Note> {
    override fun compare(first: Note, second: Note): Int =
        if (upward) first.linePosition - second.linePosition else second.linePosition - first.linePosition
}
