package reporting

/** A screen the top bar's back button leaves through [navigateBack]; [onReady] when it is set up. */
interface BiReportResult {
    fun onReady()
    fun navigateBack()
}
