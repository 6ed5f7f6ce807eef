/*
 * Holds a user id and marketplace, both of which toString prints.
 */
package com.galmefen.iap

import java.io.Serializable

data class IAPUser(
        val userId: String,
        val marketplace: String, // marketplace identifier
) : Serializable {
    override fun toString(): String {
        return "IAPUser(userId=$userId, marketplace=$marketplace)"
    }
}
