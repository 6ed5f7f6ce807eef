package util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * [date] written with [pattern] (SimpleDateFormat, US locale, the device's zone).
 */
fun formatDate(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.US).format(date)

/**
 * [text] read as a UTC date in [pattern] (AppsFlyer's install and click times), or [default] when
 * it does not parse.
 */
fun dateOrDefault(default: Date, text: String, pattern: String): Date =
    try {
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text) ?: default
    } catch (e: ParseException) {
        default
    }
