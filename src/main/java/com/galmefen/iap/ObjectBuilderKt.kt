/*
 * Renders a BillingResult's numeric response code and debug message as a single line of text.
 */
@file:JvmName("ObjectBuilderKt")

package com.galmefen.iap

import com.android.billingclient.api.BillingResult

fun BillingResult.description(): String = "code: ${this.responseCode} message: ${this.debugMessage}"
