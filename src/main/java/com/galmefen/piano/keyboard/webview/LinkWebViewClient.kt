package com.galmefen.piano.keyboard.webview

import android.webkit.WebView
import android.webkit.WebViewClient

/** Loads every link inside this web view */
class LinkWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        return view?.run {
            loadUrl(url)
            true
        } ?: true
    }
}
