/*
 * Maps purchase state integers 0 to 2 to constants; fromInt turns any other value into
 * UNSPECIFIED_STATE rather than failing.
 */
package com.galmefen.iap

enum class PurchaseState(val value: Int) {
    UNSPECIFIED_STATE(0),
    PURCHASED(1),
    PENDING(2);

    companion object {
        fun fromInt(value: Int) = when (value) {
            0 -> UNSPECIFIED_STATE
            1 -> PURCHASED
            2 -> PENDING
            else -> UNSPECIFIED_STATE
        }
    }
}
