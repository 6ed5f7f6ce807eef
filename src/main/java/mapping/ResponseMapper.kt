package mapping

import app.iap.HttpHolder
import bolts.Continuation
import bolts.Task
import com.galmefen.piano.keyboard.iap.model.IapProducts
import com.galmefen.piano.keyboard.iap.model.IapStylesData
import com.google.gson.Gson
import okhttp3.Response

/**
 * Reads a fetched IAP configuration response: kind 0 into IapStylesData, kind 1 into IapProducts.
 * A response that is not 2xx, or has no body, fails the task.
 */
class ResponseMapper(
    private val holder: HttpHolder,
    private val kind: Int
) : Continuation<Any?, Task<Any?>> {

    override fun then(task: Task<Any?>): Task<Any?> {
        val response = task.result as Response
        val body = response.use {
            if (!it.isSuccessful) {
                return Task.forError(Exception("IAP configuration request failed: ${it.code} ${it.request.url}"))
            }
            it.body?.string()
        } ?: return Task.forError(Exception("IAP configuration response has no body"))
        val type = if (kind == 0) IapStylesData::class.java else IapProducts::class.java
        return Task.forResult(Gson().fromJson(body, type))
    }
}
