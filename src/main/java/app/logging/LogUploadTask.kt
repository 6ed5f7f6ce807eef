package app.logging

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.network.HttpClientBuilder
import app.network.MediaType.Companion.toMediaType
import app.network.RequestBody.Companion.toRequestBody
import app.network.RequestBuilder
import java.io.IOException

/**
 * Runs on ParseLogTree's scheduler and posts queued entries as one JSON array with the given
 * Authorization header.
 */
internal class LogUploadTask(
    private val logTree: ParseLogTree,
    private val url: String,
    private val auth: String,
) : Runnable {

    private val mediaType = "application/json; charset=utf-8".toMediaType()
    private val collectionType = object : TypeToken<List<LogEntry?>?>() {}.type
    private val gson = Gson()

    private val client = HttpClientBuilder().build()

    override fun run() {
        val entries: MutableList<LogEntry> = mutableListOf()
        if (!logTree.queue.isEmpty()) {
            // At most 10 entries go per run; the rest wait for later runs.
            logTree.queue.drainTo(entries, 10)
            val data = gson.toJson(entries, collectionType)
            val body = data.toRequestBody(mediaType)
            val request = RequestBuilder()
                .url(url)
                .header("Authorization", auth)
                .post(body)
                .build()
            try {
                // Entries drained above are not put back on the queue if this call throws.
                client.newCall(request).execute()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
