package app.lottie.core

import android.content.Context
import app.net.fetch
import com.galmefen.iap.IAPReceipt
import com.galmefen.piano.keyboard.iap.model.servervalidation.Payment
import com.galmefen.piano.keyboard.iap.model.servervalidation.UserInfo
import com.galmefen.piano.keyboard.iap.model.servervalidation.ValidateIapRequestData
import com.google.gson.Gson
import events.IapEventParams
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Callable

/**
 * Kind 2, the app's only kind (the others were Lottie's own loading tasks, left to the library):
 * sends a completed purchase to the receipt-validation server named by the config's
 * "iapValidationURL", as ValidateIapRequestData (the user, the IAP screen it came from, the store
 * receipt). The result is the server's Response. With no URL in the config nothing is sent and the
 * task fails.
 */
class FetchOrValidateTask(
    private val params: IapEventParams,
    private val receipt: IAPReceipt,
    private val context: Context,
    private val kind: Int
) : Callable<Any?> {

    override fun call(): Any? {
        val url = params.settings.sharedPreferences.getString("iapValidationURL", null)
        if (url.isNullOrEmpty()) {
            throw IllegalStateException("no iapValidationURL in the config, purchase ${receipt.sku} not validated")
        }
        val userInfo = UserInfo(
            appLaunchCount = params.userDefaults.launchCount,
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName,
            context = params.action,
            screenStyle = params.template,
            userId = params.parseManager.userId,
            installationId = params.parseManager.installationId,
            sessionId = params.biCollector.getSessionId(),
            abtestName = params.settings.abTestName,
            abtestActive = params.settings.isUserTesterActiveGroup,
            locale = Locale.getDefault().toString(),
            timezone = TimeZone.getDefault().id
        )
        val data = ValidateIapRequestData(
            userInfo = userInfo,
            payment = Payment(product = receipt.sku, receipt = receipt.json.toString()),
            type = receipt.processResult.store.value
        )
        val body = Gson().toJson(data).toRequestBody("application/json; charset=utf-8".toMediaType())
        val task = params.http.fetch(url, null, body, true)
        task.waitForCompletion()
        if (task.isFaulted) throw task.error
        return task.result
    }
}
