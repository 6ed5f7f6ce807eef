package report

import com.callavex.bi.BiReportManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

/**
 * Syncs the BI server clock: asks the BI server (HEAD on biReportURL) for its Date and stores the
 * difference to the device clock, measured from the middle of the request, in the manager's
 * serverTime. Returns that offset.
 */
class ReportCallback(private val manager: BiReportManager) : Callable<Long> {
    override fun call(): Long {
        val collector = manager.context.get() ?: throw IllegalStateException("no BI collector")
        val settings = collector.settings
        val start = System.currentTimeMillis()
        val connection = URL(settings.biReportURL).openConnection() as HttpURLConnection
        val serverDate: Long
        try {
            connection.requestMethod = "HEAD"
            connection.setRequestProperty("fbmbi-api-key", settings.biAuth)
            connection.responseCode
            serverDate = connection.date
        } finally {
            connection.disconnect()
        }
        if (serverDate == 0L) {
            throw IOException("BI server sent no Date")
        }
        val offset = serverDate - (start + System.currentTimeMillis()) / 2
        manager.serverTime.offsetMillis = offset
        manager.serverTime.isKnown = true
        return offset
    }
}
