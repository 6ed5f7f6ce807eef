package com.galmefen.piano.keyboard.boarding.remote

import com.galmefen.piano.keyboard.PAApp
import okhttp3.OkHttpClient

/**
 * Resolved once at construction and kept for this instance's lifetime.
 */
class OnBoardingApi {

  val api: OkHttpClient

  init {
    // Makes sure the application companion is loaded before the component is read
    PAApp.Companion
    api = PAApp.component.httpClientProvider.get()
  }
}
