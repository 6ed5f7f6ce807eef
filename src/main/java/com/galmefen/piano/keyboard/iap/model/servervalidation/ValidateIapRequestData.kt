package com.galmefen.piano.keyboard.iap.model.servervalidation

import json.JsonFieldName

/**
 * Each part defaults to null; annotations map them to snake_case JSON keys.
 */
data class ValidateIapRequestData(@field:JsonFieldName("user_info") val userInfo: UserInfo? = null,
                                  @field:JsonFieldName("payment") val payment: Payment? = null,
                                  @field:JsonFieldName("type") val type: String? = null)
