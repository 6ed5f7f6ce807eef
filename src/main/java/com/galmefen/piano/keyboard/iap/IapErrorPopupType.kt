package com.galmefen.piano.keyboard.iap

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import logging.AppLogger

/**
 * The purchase errors the IAP screen tells the user of (IapErrorPopupSpec): texts, buttons, and
 * what the positive button does. Billing unavailable opens the Play Store (sign-in, update), a
 * repeated failure writes to support; the others only close the popup.
 */
enum class IapErrorPopupType(
    @StringRes val title: Int,
    @StringRes val description: Int,
    @StringRes val positiveAction: Int,
    @StringRes val negativeAction: Int?
) {
    ERROR(R.string.iap_error_title, R.string.iap_error_description, R.string.iap_error_ok, null),
    BILLING_UNAVAILABLE(R.string.iap_error_billing_unavailable_title, R.string.iap_error_billing_unavailable_description, R.string.iap_error_open_store, null),
    SERVICE_TIMEOUT(R.string.iap_error_title, R.string.iap_error_timeout_description, R.string.iap_error_ok, null),
    MULTIPLE_FAILS(R.string.iap_error_title, R.string.iap_error_multiple_fails_description, R.string.iap_error_contact_support, null);

    fun onAction(context: Context) {
        val intent = when (this) {
            BILLING_UNAVAILABLE -> Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            MULTIPLE_FAILS -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${PAApp.component.globalSettingsProvider.get().supportMail ?: ""}"))
            else -> return
        }.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.e(e)
        }
    }
}
