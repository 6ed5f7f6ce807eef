package com.galmefen.piano.keyboard.remoteText.model

import com.google.gson.JsonElement

data class RemoteText(val json: JsonElement) {

    /**
     * Marker for enums of text keys, such as RemoteTextScoring.Type.
     */
    interface RemoteTextKey {
        /** The key's name in the remote texts file. */
        val value: String
    }

    enum class Category(val value: String) {
        SCORING("scoring")
    }
}
