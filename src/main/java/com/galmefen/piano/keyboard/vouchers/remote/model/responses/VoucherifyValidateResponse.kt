/*
 * Gson model of a voucher validation reply where only validity, discount, gift and reason are
 * public, and voucherType classifies the voucher by which payload is present.
 */
package com.galmefen.piano.keyboard.vouchers.remote.model.responses

import com.google.gson.annotations.SerializedName
import vouchers.VoucherDiscount
import vouchers.VoucherGift
import vouchers.VoucherMetadata

data class VoucherifyValidateResponse(
    @SerializedName("code") private val code: String,
    @SerializedName("valid") val valid: Boolean,
    @SerializedName("tracking_id") private val tracking_id: String?,
    @SerializedName("metadata") private val metadata: VoucherMetadata?,
    @SerializedName("discount") val discount: VoucherDiscount?,
    @SerializedName("gift") val gift: VoucherGift?,
    @SerializedName("reason") val reason: String?
){
    /**
     * A gift wins when both payloads are set, and the result is also GIFT when neither is set.
     */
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
