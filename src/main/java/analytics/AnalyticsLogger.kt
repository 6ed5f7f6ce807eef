package analytics

import app.dispatch2.CallbackRunnable
import com.callavex.bi.BiReportManager
import logging.AppLogger

/**
 * Sends a BI event: it is queued with the common BI parameters on the collector's thread
 * (CallbackRunnable kind 8) and goes out with the next report. Every spelling the files use
 * (log, send, report, logEvent, track) is this one call.
 */
object AnalyticsLogger {
    @JvmStatic
    fun log(event: AnalyticsEvent) {
        val reportManager = BiReportManager.instance
        val collector = reportManager.context.get()
        // Before the collector exists (early start-up) there are no common parameters to send.
        if (collector == null) {
            AppLogger.error("no BI collector, event ${event.name} dropped")
            return
        }
        collector.executor.execute(CallbackRunnable(reportManager, event, collector, 8))
    }

    @JvmStatic fun send(event: AnalyticsEvent) = log(event)
    @JvmStatic fun report(event: AnalyticsEvent) = log(event)
    @JvmStatic fun logEvent(event: AnalyticsEvent) = log(event)
    @JvmStatic fun track(event: AnalyticsEvent) = log(event)
}
