package B4

/** The lesson summary's end: [finishTask] leaves the player for home; [onSummaryDismissed] when it closes. */
interface BiReportResult {
    fun finishTask()
    fun onSummaryDismissed()
}
