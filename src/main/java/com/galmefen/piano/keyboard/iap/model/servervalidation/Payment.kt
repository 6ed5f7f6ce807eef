/*
 * Gson-mapped payment entry pairing a product string with its receipt, both nullable.
 */
package com.galmefen.piano.keyboard.iap.model.servervalidation

import com.google.gson.annotations.SerializedName

data class Payment(@field:SerializedName("product") val product: String? = null, @field:SerializedName("receipt") val receipt: String? = null)
