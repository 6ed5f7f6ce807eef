package analytics

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * A BI event or one section of its parameters: a JSON object built key by key. Every event and
 * payload name the files use (AppEvent, AppEvent2, AppEventPayload, AppEventLabel, EventParams,
 * JsonBuilder, BiEvent, ...) is this class. An event is made with its name, which goes in as
 * "eventName"; its [params] are the object itself. A section is made with the kind alone.
 */
class AnalyticsEvent(@JvmField val kind: Int) {
    /** The object built so far. */
    @JvmField
    val json = JSONObject()

    /** The event name, null for a parameter section. */
    var name: String? = null
        private set

    /** An event's parameters, written into the event itself. */
    val params: AnalyticsEvent
        get() = this

    constructor(name: String, kind: Int = 0) : this(kind) {
        this.name = name
        putString("eventName", name)
    }

    /** A null value is kept as JSON null, so the key is still sent. */
    fun put(key: String, value: Any?): AnalyticsEvent {
        synchronized(this) {
            json.put(key, when (value) {
                null -> JSONObject.NULL
                is AnalyticsEvent -> value.json
                is Date -> formatDate(value)
                else -> value
            })
        }
        return this
    }

    fun putString(key: String, value: String?) = put(key, value)

    fun putInt(key: String, value: Int?) = put(key, value)

    fun putFloat(key: String, value: Float?) = put(key, value)

    fun putBoolean(key: String, value: Boolean?) = put(key, value)

    /** Dates are sent as UTC text in [DATE_FORMAT]. */
    fun putDate(key: String, value: Date?) = put(key, value)

    fun putPayload(key: String, value: AnalyticsEvent?) = put(key, value)

    /** Copies every key of [other] in, replacing keys already here. */
    fun putAll(other: AnalyticsEvent?): AnalyticsEvent {
        other ?: return this
        synchronized(other) {
            for (key in other.json.keys()) {
                put(key, other.json.get(key))
            }
        }
        return this
    }

    /** The value as text; null when absent or JSON null. */
    fun getString(key: String): String? = synchronized(this) {
        if (json.isNull(key)) null else json.get(key).toString()
    }

    operator fun get(key: String): String? = getString(key)

    /** The date as it is sent (see [putDate]). */
    fun getDate(key: String): String? = getString(key)

    /** An immediate event is reported at once rather than with the next batch. */
    @JvmField
    var immediate = false

    fun isImmediate(): Boolean = immediate

    override fun toString(): String = json.toString()

    companion object {
        const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS"

        @JvmStatic
        fun formatDate(date: Date): String =
            SimpleDateFormat(DATE_FORMAT, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }
}
