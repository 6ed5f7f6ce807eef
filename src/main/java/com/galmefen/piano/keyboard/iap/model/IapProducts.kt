package com.galmefen.piano.keyboard.iap.model

import app.json.JsonFieldName

/**
 * Any list absent from the JSON stays null, which keeps a missing list distinct from an empty one.
 */
data class IapProducts(
    @JsonFieldName("oneTime")
    val oneTime: List<String>? = null,
    @JsonFieldName("rewarded")
    val rewarded: List<String>? = null,
    @JsonFieldName("subscription")
    val subscription: List<String>? = null
)
