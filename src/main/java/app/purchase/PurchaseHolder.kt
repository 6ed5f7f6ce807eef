package app.purchase

import app.course.ParseResultContinuation
import app.net.fetch
import app.tasks.ContinuationHandler
import bolts.Continuation
import bolts.Task
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.remoteText.RemoteTextApi
import com.galmefen.piano.keyboard.remoteText.model.RemoteText
import logging.AppLogger

/**
 * The remote texts manager: loads the texts file the config points at (remoteTextConfigurationPath)
 * during the launch and hands out its texts by category, key and score level.
 */
class PurchaseHolder(private val settings: GlobalSettings) {

    private val api: RemoteTextApi = RemoteTextApi()

    /** The loaded texts, set by the load's last step (ContinuationHandler 8). */
    var receipt: RemoteText? = null

    /** Fetches the texts file; its body is read into [receipt] off the main thread. */
    fun load(): Task<Any?> {
        val path = settings.remoteTextConfigurationPath
            ?: throw Exception("failed to get remoteTextConfigurationPath path from config")
        AppLogger.d(path)
        @Suppress("UNCHECKED_CAST")
        return api.service.fetch(path)
            .onSuccessTask(ParseResultContinuation(7) as Continuation<Any?, Task<Any?>>)
            .onSuccess(ContinuationHandler(this, 8))
    }

    /**
     * The text of [key] in [category] for the score [level]: the file holds a list of texts per key,
     * one a level. A key, level or file not there gives an empty text.
     */
    fun getText(category: RemoteText.Category, key: RemoteText.RemoteTextKey, level: Int): String {
        val texts = receipt?.json?.asJsonObject?.getAsJsonObject(category.value)?.getAsJsonArray(key.value)
            ?: return ""
        return if (level in 0 until texts.size()) texts[level].asString else ""
    }
}
