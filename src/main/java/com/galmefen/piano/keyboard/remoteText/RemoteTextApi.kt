package com.galmefen.piano.keyboard.remoteText

import com.galmefen.piano.keyboard.PAApp

import N5.b_2
import app.network.HttpClient

class RemoteTextApi {

    /**
     * Resolved once per instance. A provider other than b_2, or a result other than HttpClient,
     * throws ClassCastException.
     */
    @JvmField
    val service: HttpClient = (PAApp.component.httpClientProvider as b_2).get() as HttpClient
}
