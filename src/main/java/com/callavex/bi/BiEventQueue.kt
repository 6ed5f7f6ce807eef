package com.callavex.bi

import org.json.JSONArray

/**
 * The BI events waiting for the next report, each a JSON object with the common parameters, the
 * event's own and its time.
 */
class BiEventQueue {
    @JvmField
    val items: JSONArray = JSONArray()
}
