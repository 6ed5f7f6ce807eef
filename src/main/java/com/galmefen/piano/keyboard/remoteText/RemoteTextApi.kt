package com.galmefen.piano.keyboard.remoteText

import N5.b_2
import di.ServiceGraph
import app.network.HttpClient

class RemoteTextApi {

    /**
     * Resolved once per instance. A provider other than b_2, or a result other than HttpClient,
     * throws ClassCastException.
     */
    @JvmField
    val service: HttpClient = (ServiceGraph.instance().httpClientProvider as b_2).get() as HttpClient
}
