package app.scoring

/** The score of one played music phase: its weight and the notes hit and missed. */
class NoteScore(val weight: Float, val hits: Int, val misses: Int) {
    val correctNotes: Int get() = hits
    val missedNotes: Int get() = misses

    override fun toString() = "NoteScore(weight=$weight, hits=$hits, misses=$misses)"
}
