/*
 * Bundles a billing outcome: response code, optional error text and the store it came from.
 */
package com.galmefen.iap

import java.io.Serializable

data class IAPResult(
        val code: ResponseCode = ResponseCode.OK,
        val error: String? = null,
        val store: Store,
) : Serializable
