package app.iap

import okhttp3.OkHttpClient

/**
 * Holds the app's HTTP client for IapManager's IAP configuration fetches.
 */
class HttpHolder {
    lateinit var http: OkHttpClient
}
