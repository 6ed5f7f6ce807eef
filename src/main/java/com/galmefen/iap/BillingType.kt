package com.galmefen.iap

/**
 * Kind of store product. value is the Play Billing product type it is queried as; consumables are
 * in-app products there.
 */
enum class BillingType(val value: String) {
    SUBS("subs"),
    INAPP("inapp"),
    CONSUMABLE("inapp");

    companion object {
        /**
         * Exact, case-sensitive match on value; the first match wins, so "inapp" gives INAPP.
         * Returns null when nothing matches.
         */
        fun fromString(value: String) = values().find { it.value == value }
    }
}
