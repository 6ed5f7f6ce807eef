package app.scoring

import com.galmefen.piano.keyboard.course.model.ScoringPolicy
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The phase scores of the task being played and the scoring policy its stars come from; the task
 * player clears it when a task starts and the staff task adds a score per music phase.
 */
@Singleton
class ScoringManager @Inject constructor() {
    val scores = ArrayList<NoteScore>()
    val phaseScores: List<NoteScore> get() = scores
    var policy = ScoringPolicy()
    val scoringPolicy: ScoringPolicy get() = policy
}
