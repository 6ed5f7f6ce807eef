package grading

/**
 * The score level a task's result reads its remote remark texts at: the remote file holds one
 * text a level, from 0 stars to 3. A skipped task (score -1) reads the lowest level.
 */
object ScoreGrading {
    @JvmStatic
    fun levelOf(score: Float): Int = score.toInt().coerceIn(0, 3)
}
