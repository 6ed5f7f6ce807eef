package com.galmefen.piano.keyboard.usage

/**
 * Daily usage: seconds used on the day date ("dd-MM-yyyy", UsageManager.DATE_FORMAT). Usages are
 * ordered by time.
 */
data class Usage(val time: Int, val date: String) : Comparable<Usage> {
    override fun compareTo(other: Usage) = time.compareTo(other.time)
}
