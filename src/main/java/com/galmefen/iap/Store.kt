/*
 * Names the billing stores; fromString needs an exact lowercase match and returns null otherwise.
 */
package com.galmefen.iap

enum class Store(val value: String) {
    GOOGLE("google"),
    AMAZON("amazon"),
    HUAWEI("huawei");

    companion object {
        fun fromString(value: String) = values().find { it.value == value }
    }
}
