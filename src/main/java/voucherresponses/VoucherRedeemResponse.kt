package voucherresponses

import com.google.gson.annotations.SerializedName
import vouchers.VoucherDiscount
import vouchers.VoucherGift
import vouchers.VoucherMetadata

/** Voucherify's answer to a redeem: the redeemed [voucher], or the error's [errorMessage]. */
data class VoucherRedeemResponse(
    @SerializedName("message") val errorMessage: String?,
    @SerializedName("voucher") val voucher: Voucher?
) {
    /** The redeemed voucher's value and metadata. */
    data class Voucher(
        @SerializedName("gift") val gift: VoucherGift?,
        @SerializedName("discount") val discount: VoucherDiscount?,
        @SerializedName("metadata") val metadata: VoucherMetadata?
    )
}
