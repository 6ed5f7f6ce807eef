package com.galmefen.piano.keyboard.boarding.remote

import com.galmefen.piano.keyboard.PAApp
import okhttp3.OkHttpClient

/**
 * Resolved once at construction and kept for this instance's lifetime.
 */
class OnBoardingApi {

  val http: OkHttpClient

  init {
    // Makes sure the application companion is loaded before the component is read
    PAApp.Companion
    http = PAApp.component.httpClientProvider.get()
  }
}
