/*
 * Runs repeatedly to send queued error reports from a ParseLogTree to a server as a JSON array in
 * a POST carrying the given Authorization header.
 */
package app.logging

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

internal class LogUploadTask(
    private val logTree: ParseLogTree,
    private val url: String,
    private val auth: String,
) : Runnable {

    private val mediaType = "application/json; charset=utf-8".toMediaType()
    private val collectionType = object : TypeToken<List<ParseLogTree.Report?>?>() {}.type
    private val gson = Gson()

    private val client = OkHttpClient.Builder().build()

    override fun run() {
        val entries: MutableList<ParseLogTree.Report> = mutableListOf()
        if (!logTree.pendingReports.isEmpty()) {
            // At most 10 reports go per run and the rest wait for later runs, so 25 queued reports
            // take three runs.
            logTree.pendingReports.drainTo(entries, 10)
            val data = gson.toJson(entries, collectionType)
            val body = data.toRequestBody(mediaType)
            val request = Request.Builder()
                .url(url)
                .header("Authorization", auth)
                .post(body)
                .build()
            try {
                // The response is closed without being read. An IOException is only printed, and
                // the reports drained for that call are not put back in the queue.
                client.newCall(request).execute().close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
