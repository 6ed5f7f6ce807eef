/*
 * Request body sent for server-side purchase validation, bundling user info, a Payment and a type
 * string under snake_case Gson keys; every field defaults to null.
 */
package com.galmefen.piano.keyboard.iap.model.servervalidation

import com.google.gson.annotations.SerializedName

data class ValidateIapRequestData(@field:SerializedName("user_info") val userInfo: UserInfo? = null,
                                  @field:SerializedName("payment") val payment: Payment? = null,
                                  @field:SerializedName("type") val type: String? = null)
