package app.task

import app.json.JsonHelper
import bolts.Task
import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel
import com.galmefen.piano.keyboard.remoteText.model.RemoteText
import com.google.gson.JsonParser
import okhttp3.Response
import java.util.concurrent.Callable

/**
 * Reads the body of a fetched launch file on a background thread: [kind] 0 the remote texts
 * (a [RemoteText]), 1 the onboarding ([OnBoardingModel]). A failed response or one with no body
 * faults the task.
 */
class TaskFollowUpRunnable(private val task: Task<*>, private val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        val body = (task.result as Response).use {
            if (!it.isSuccessful) throw Exception("request failed: ${it.code} ${it.request.url}")
            it.body?.string() ?: throw Exception("response has no body: ${it.request.url}")
        }
        return if (kind == 0) {
            RemoteText(JsonParser.parseString(body))
        } else {
            JsonHelper.fromJson(body, OnBoardingModel::class.java)
        }
    }
}
