package com.galmefen.piano.keyboard.remoteText

import com.galmefen.piano.keyboard.PAApp

import javax.inject.Provider
import okhttp3.OkHttpClient

class RemoteTextApi {

    /**
     * Resolved once per instance. A result other than OkHttpClient throws ClassCastException.
     */
    @JvmField
    val service: OkHttpClient = (PAApp.component.httpClientProvider as Provider<*>).get() as OkHttpClient
}
