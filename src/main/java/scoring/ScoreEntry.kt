package scoring

/** The staff task's name for a phase score (weight, hits, misses). */
typealias ScoreEntry = app.scoring.NoteScore
