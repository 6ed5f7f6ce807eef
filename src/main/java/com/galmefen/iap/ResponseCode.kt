package com.galmefen.iap

/**
 * Result code of a store operation. value is the matching Play Billing response code.
 */
enum class ResponseCode(val value: Int) {
    SERVICE_TIMEOUT(-3),
    OK(0),
    USER_CANCELED(1),
    BILLING_UNAVAILABLE(3),
    DEVELOPER_ERROR(5),
    ERROR(6),
    ITEM_NOT_OWNED(8)
}
