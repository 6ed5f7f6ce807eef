package com.callavex.bi

import org.json.JSONArray

/**
 * What became of one BI report POST: the HTTP status, whether it counts as sent, the events to
 * queue again and the error when no response came.
 */
class BiReportResult() {
    @JvmField
    var statusCode: Int = 0
    @JvmField
    var success: Boolean = false
    @JvmField
    var retryEvents: JSONArray? = null
    @JvmField
    var error: BIReporter.Error? = null
    @JvmField
    var responseMessage: String? = null

    /** A request that failed before any response: status -1 and nothing to queue again. */
    constructor(e: Exception) : this() {
        statusCode = -1
        success = false
        retryEvents = JSONArray()
        error = BIReporter.Error(e)
    }
}
