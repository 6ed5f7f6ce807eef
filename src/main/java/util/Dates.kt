package util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * [date] written with [pattern] (SimpleDateFormat, US locale, the device's zone).
 */
fun formatDate(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.US).format(date)

/**
 * [text] read with [pattern], or [default] when it does not match.
 */
fun dateOrDefault(default: Date, text: String, pattern: String): Date =
    try {
        SimpleDateFormat(pattern, Locale.US).parse(text) ?: default
    } catch (e: ParseException) {
        default
    }
