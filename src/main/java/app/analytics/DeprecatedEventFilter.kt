package app.analytics

import B1.a_2
import com.facebook.appevents.AppEvent
import org.json.JSONObject

/**
 * Keeps the deprecated events and deprecated parameters listed in the fetched
 * app settings, and removes deprecated events from a batch.
 *
 * All functions are guarded by the crash shield; any unexpected exception is
 * reported and swallowed so it never propagates to the caller.
 */
object DeprecatedEventFilter {

    // --- State ---
    var filterEnabled = false
    val deprecatedRules = ArrayList<a_2>()
    val deprecatedEventNames = HashSet<String>()

    /**
     * Reads the deprecated events and parameters from the app settings.
     */
    @Synchronized
    fun loadDeprecatedEvents() {
        if (R1.a_2.b(this)) return

        try {
            val appSettings = M1.x_2.k(w1.n_2.b(), false)
            if (appSettings == null) return

            val eventsJson = appSettings.l
            // A missing or empty string leaves the rules from an earlier load in place.
            if (eventsJson != null && eventsJson.length > 0) {
                val deprecatedEvents = JSONObject(eventsJson)
                // The rules are rebuilt on each load, from the new JSON only.
                deprecatedRules.clear()

                val keys = deprecatedEvents.keys()
                while (keys.hasNext()) {
                    val eventName = keys.next()
                    // A value that is not a JSON object throws JSONException. The catch below then
                    // ends the load, keeping only the rules already added.
                    val value = deprecatedEvents.getJSONObject(eventName)
                    if (value == null) continue

                    // optBoolean returns false when the key is absent, so such entries become
                    // parameter rules.
                    if (value.optBoolean("is_deprecated_event")) {
                        deprecatedEventNames.add(eventName)
                    } else {
                        val deprecatedParams = value.optJSONArray("deprecated_param")
                        val depParamList = ArrayList<String>()
                        val rule = a_2()
                        rule.a = eventName
                        rule.b = depParamList
                        // Without a deprecated_param array the rule keeps an empty list.
                        if (deprecatedParams != null) {
                            val parsedParams = M1.I_2.g(deprecatedParams)
                            rule.b = parsedParams
                        }
                        deprecatedRules.add(rule)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions are ignored; other throwables go to the crash shield
        } catch (e: Throwable) {
            R1.a_2.a(this, e)
        }
    }

    /**
     * Removes deprecated events from the batch when filtering is enabled.
     */
    @JvmStatic
    fun filterDeprecatedEvents(events: ArrayList<AppEvent>) {
        if (R1.a_2.b(DeprecatedEventFilter::class.java)) return

        try {
            // Nothing is removed while filterEnabled is false.
            if (!filterEnabled) return

            // Removing through the iterator avoids a ConcurrentModificationException during the
            // loop.
            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                val eventName = event.name
                if (deprecatedEventNames.contains(eventName)) {
                    // Event is deprecated: remove it from the batch
                    iterator.remove()
                }
            }
        } catch (e: Throwable) {
            R1.a_2.a(DeprecatedEventFilter::class.java, e)
        }
    }
}
