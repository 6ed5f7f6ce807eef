package report

/** A screen shown over the task player that can close the player (its close button). */
interface BiReportResult {
    fun closeTaskPlayer()
}
