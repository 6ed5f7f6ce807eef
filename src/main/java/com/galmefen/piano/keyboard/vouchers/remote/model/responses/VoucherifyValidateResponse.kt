package com.galmefen.piano.keyboard.vouchers.remote.model.responses

import json.JsonFieldName
import vouchers.VoucherDiscount
import vouchers.VoucherGift
import vouchers.VoucherMetadata

data class VoucherifyValidateResponse(
    @JsonFieldName("code") private val code: String,
    @JsonFieldName("valid") val valid: Boolean,
    @JsonFieldName("tracking_id") private val tracking_id: String?,
    @JsonFieldName("metadata") private val metadata: VoucherMetadata?,
    @JsonFieldName("discount") val discount: VoucherDiscount?,
    @JsonFieldName("gift") val gift: VoucherGift?,
    @JsonFieldName("reason") val reason: String?
){
    val voucherType: VoucherType
        get() {
            return when{
                gift != null -> { VoucherType.GIFT }
                discount != null -> { VoucherType.DISCOUNT }
                else -> { VoucherType.GIFT }
            }
        }
        enum class VoucherType{
            GIFT, DISCOUNT
        }
}
