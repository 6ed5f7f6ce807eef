/*
 * Checks ScoreGrading.levelOf: 0, 2 and 3 stars give levels 0, 2 and 3, and a skipped task's -1
 * gives level 0.
 */
package grading

import org.junit.Assert.assertEquals
import org.junit.Test

class ScoreGradingTest {

    @Test
    fun starsReadTheirOwnRemarkLevel() {
        assertEquals(0, ScoreGrading.levelOf(0f))
        assertEquals(2, ScoreGrading.levelOf(2f))
        assertEquals(3, ScoreGrading.levelOf(3f))
    }

    @Test
    fun skippedTaskReadsTheLowestLevelNotAnIndexBeforeTheList() {
        assertEquals(0, ScoreGrading.levelOf(-1f))
    }
}
