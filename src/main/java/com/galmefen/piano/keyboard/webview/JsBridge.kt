/*
 * Object exposed to page scripts: postMessage with "mail" opens the support email chooser, and any
 * other string does nothing.
 */
package com.galmefen.piano.keyboard.webview

import android.webkit.JavascriptInterface

class JsBridge(val activity: WebViewActivity, vc: WebViewController, context: WebViewActivity)  {

    @JavascriptInterface
    fun postMessage(string: String) {
        when (string) {
            "mail" -> WebViewActivity.startEmailActivity(activity)
        }
    }
}
