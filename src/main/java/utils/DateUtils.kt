package utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Day strings of the usage counters ("dd-MM-yyyy"), in the device time zone.
 */
object DateUtils {

    /**
     * The date text names in format, or null when it does not parse. The first argument is the
     * caller's current date; parsing does not depend on it.
     */
    fun parseDate(now: Date, text: String, format: String): Date? = try {
        SimpleDateFormat(format, Locale.US).parse(text)
    } catch (e: ParseException) {
        null
    }

    /** date in format, or null when there is no date. */
    fun formatDate(format: String, date: Date?): String? =
        date?.let { SimpleDateFormat(format, Locale.US).format(it) }
}
