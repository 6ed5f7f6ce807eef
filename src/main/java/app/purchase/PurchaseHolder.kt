package app.purchase

import app.net.fetch
import bolts.Task
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.remoteText.RemoteTextApi
import com.galmefen.piano.keyboard.remoteText.model.RemoteText
import com.google.gson.JsonParser
import logging.AppLogger
import okhttp3.Response

/**
 * The remote texts manager: loads the texts file the config points at (remoteTextConfigurationPath)
 * during the launch and hands out its texts by category, key and score level.
 */
class PurchaseHolder(private val settings: GlobalSettings) {

    private val api: RemoteTextApi = RemoteTextApi()

    var remoteText: RemoteText? = null

    fun load(): Task<Any?> {
        val path = settings.remoteTextConfigurationPath
            ?: throw Exception("failed to get remoteTextConfigurationPath path from config")
        AppLogger.d(path)
        return api.service.fetch(path).onSuccess { task ->
            val body = (task.result as Response).use {
                if (!it.isSuccessful) throw Exception("remote text request failed: ${it.code} ${it.request.url}")
                it.body?.string() ?: throw Exception("remote text response has no body")
            }
            remoteText = RemoteText(JsonParser.parseString(body))
            remoteText
        }
    }

    /**
     * The text of [key] in [category] for the score [level]: the file holds a list of texts per key,
     * one a level. A key, level or file not there gives an empty text.
     */
    fun getText(category: RemoteText.Category, key: RemoteText.RemoteTextKey, level: Int): String {
        val texts = remoteText?.json?.asJsonObject?.getAsJsonObject(category.value)?.getAsJsonArray(key.value)
            ?: return ""
        return if (level in 0 until texts.size()) texts[level].asString else ""
    }
}
