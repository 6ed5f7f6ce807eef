/*
 * Gson model of three string lists, one-time, rewarded and subscription; a list stays null when
 * its key is absent.
 */
package com.galmefen.piano.keyboard.iap.model

import com.google.gson.annotations.SerializedName

data class IapProducts(
    @SerializedName("oneTime")
    val oneTime: List<String>? = null,
    @SerializedName("rewarded")
    val rewarded: List<String>? = null,
    @SerializedName("subscription")
    val subscription: List<String>? = null
)
