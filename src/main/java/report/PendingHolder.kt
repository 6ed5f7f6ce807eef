package report

/**
 * The BI server's clock as seen from here: how far it is ahead of the device clock, known once a
 * sync ([ReportCallback]) has answered. Until then events get no time and are not queued.
 */
class PendingHolder {
    @Volatile
    @JvmField
    var offsetMillis: Long = 0

    @Volatile
    @JvmField
    var isKnown: Boolean = false
}
