package com.galmefen.piano.keyboard.boarding.remote

import com.galmefen.piano.keyboard.PAApp
import app.network.HttpClient

/**
 * Resolved once at construction and kept for this instance's lifetime.
 */
class OnBoardingApi {

  val api: HttpClient

  init {
    // Makes sure the application companion is loaded before the component is read
    PAApp.Companion
    api = PAApp.component.httpClientProvider.get()
  }
}
