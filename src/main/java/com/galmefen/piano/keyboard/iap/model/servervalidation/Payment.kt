package com.galmefen.piano.keyboard.iap.model.servervalidation

import json.JsonFieldName

/**
 * Both fields default to null, so either may be absent.
 */
data class Payment(@field:JsonFieldName("product") val product: String? = null, @field:JsonFieldName("receipt") val receipt: String? = null)
