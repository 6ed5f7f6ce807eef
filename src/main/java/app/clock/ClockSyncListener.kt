package app.clock

/** Told when the BI server clock has been synced again (RunnableDispatcher kind 20). */
interface ClockSyncListener {
    fun onClockSynced(error: Exception?)
}
