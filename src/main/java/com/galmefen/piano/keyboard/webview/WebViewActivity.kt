/*
 * Shows a web page named by the launching intent, lets its scripts call back through JsBridge, and
 * builds the support email. The controller's jsBridge task is shared state: onDestroy cancels it
 * if it is pending, showLoader shows the overlay only while it is pending, and startEmailActivity
 * blocks on it to get a log file to attach. Loader visibility is changed through runOnUiThread
 * because the email flow starts from a script callback, which WebView runs off the main thread.
 */
package com.galmefen.piano.keyboard.webview

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import app.ui.binding.WebPageBinding
import app.views.ViewBindingFactory
import com.galmefen.iap.IAPReceipt
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.config.UserDefaults
import app.core.DisplayUtils
import java.io.File
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import logging.AppLogger

open class WebViewActivity : PABaseActivity() {

    val controller = WebViewController()

    /**
     * Built lazily without locking, and first read in onCreate on the main thread, where
     * setContentView needs its root.
     */
    private val bindingLazy: WebPageBinding by lazy(LazyThreadSafetyMode.NONE) { ViewBindingFactory(this, 4)() as WebPageBinding }
    private lateinit var url: String
    var rootLayout: ConstraintLayout? = null

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to an empty string when the intent or its extras are missing, so url is
        // always set before it is loaded.
        url = intent?.extras?.getString("ues", "") ?: ""

        setContentView(bindingLazy.root)

        bindingLazy.webView.apply {
            loadUrl(this@WebViewActivity.url)
            settings.javaScriptEnabled = true
            // Pages reach the bridge as the global appInterface object, and the client set next
            // keeps followed links inside this view.
            addJavascriptInterface(JsBridge(this@WebViewActivity, controller, this@WebViewActivity), "appInterface")
            webViewClient = LinkWebViewClient()
        }

        rootLayout = bindingLazy.controls.root
    }

    final override fun onDestroy() {
        // Cancels the shared task only while it is still pending, so it is not left uncompleted
        // after the activity is destroyed.
        if (!controller.jsBridge.task.isCompleted) {
            controller.jsBridge.trySetCancelled()
        }
        super.onDestroy()
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Loader

    override fun showLoader() {
        // Skipped once the task has finished, since there is nothing left to wait for.
        if(!controller.jsBridge.task.isCompleted) {
            runOnUiThread { rootLayout?.visibility = View.VISIBLE }
        }
    }

    override fun hideLoader() {
        runOnUiThread { rootLayout?.visibility = View.GONE }
    }


    companion object {

        /**
         * Blocks until the controller's task completes. It is reached from JsBridge on WebView's
         * script thread, not the main thread.
         */
        fun startEmailActivity(activity: WebViewActivity) {
            // Used to find installed apps that handle mailto, and it becomes the chooser target
            // only when no such app is found.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null))

            with(activity.controller){
                val languageCode: String = Locale.getDefault().language
                val countryCode: String = app.util.ViewUtils.regionCode(activity)
                val osVersion: Int = Build.VERSION.SDK_INT
                val osVersionName: String = Build.VERSION.RELEASE
                val hardware: String = app.util.ViewUtils.deviceModel()
                val installationId: String = parseManager.installationId
                val audioPermission = DisplayUtils.hasAudioPermission(activity)
                val uid: String? = parseManager.userId
                val isSA: Boolean = iapManager.isPremium()
                val purchaseSkus: List<IAPReceipt>? = iapManager.store.userDefaults.iapReceipts
                // SKU of the first stored receipt, or null when there are no receipts.
                val lastPurchaseSKU: String? = purchaseSkus?.firstOrNull()?.sku
                val testName: String? = settings.abTestName
                val isTesterActive: Boolean = settings.isUserTesterActiveGroup

                val text = "\n\n\nVersion: 1.5.0\nVersion Code:  897\nLanguage Code: $languageCode" +
                    "\nCountry Code: $countryCode" +
                    "\nOS Version: $osVersion ($osVersionName)" +
                    "\nHardware: $hardware" +
                    "\nInstallation ID: $installationId" +
                    "\nAudio Permission: $audioPermission" +
                    "\nUID: $uid" +
                    "\nSA: $isSA" +
                    "\nSI: $lastPurchaseSKU" +
                    "\nTN: $testName" +
                    "\nTA: $isTesterActive"

                val resInfoList = activity.packageManager.queryIntentActivities(emailIntent, 0)
                val intentList = ArrayList<LabeledIntent>()
                // Builds one explicit multi-send intent per mail app, each carrying the same
                // address, subject, body and attachment.
                for (resInfo in resInfoList) {
                    val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                        component = ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name)
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
                        putExtra(Intent.EXTRA_SUBJECT, "My feedback - 1.5.0 (897), ${app.util.ViewUtils.deviceModel()}")
                        putExtra(Intent.EXTRA_TEXT, text)
                        type = "message/rfc822"

                        // This runs inside the loop, so the wait repeats for each app. A faulted
                        // task returns from startEmailActivity entirely, which hides the loader
                        // and opens no chooser.
                        activity.showLoader()
                        jsBridge.task.waitForCompletion()
                        if(jsBridge.task.isFaulted){
                            activity.hideLoader()
                            return
                        }
                        val f = jsBridge.task.result as File?
                        if (f != null && f.exists() && f.canRead()) {
                            // A new intent has no stream extra, so this starts with an empty list
                            // and ends up holding only the log Uri.
                            val extraStream = getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: ArrayList()
                            // Wraps the file in a content Uri under the app's fileprovider
                            // authority, and the read flag lets the receiving app open it.
                            val logUri: Uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", f)
                            extraStream.add(logUri)
                            putParcelableArrayListExtra(Intent.EXTRA_STREAM, extraStream)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        } else {
                            AppLogger.logger.d("Not attaching log file.")
                        }
                    }
                    // LabeledIntent keeps each app's own label and icon in the chooser.
                    intentList.add(LabeledIntent(intent, resInfo.activityInfo.packageName, resInfo.loadLabel(activity.packageManager), resInfo.icon))
                }

                // With three mail apps, the third becomes the chooser's main intent and the first
                // two are passed as initial intents. With none, the mailto intent is used.
                val chooserTarget: Intent = if (intentList.isEmpty()) emailIntent else intentList.removeAt(intentList.lastIndex)
                var openInChooser = Intent.createChooser(chooserTarget, activity.getString(R.string.support_title))
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(arrayOfNulls<LabeledIntent>(0)))
                activity.hideLoader()
                activity.startActivity(openInChooser)
            }
        }
    }
}
