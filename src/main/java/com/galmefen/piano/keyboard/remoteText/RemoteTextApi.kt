package com.galmefen.piano.keyboard.remoteText

import com.galmefen.piano.keyboard.PAApp

import javax.inject.Provider
import app.network.HttpClient

class RemoteTextApi {

    /**
     * Resolved once per instance. A result other than HttpClient throws ClassCastException.
     */
    @JvmField
    val service: HttpClient = (PAApp.component.httpClientProvider as Provider<*>).get() as HttpClient
}
