package voucherrequests

import com.google.gson.annotations.SerializedName

/** The order amount of a redeem: the validated voucher's value. */
data class VoucherifyAmount(
    @SerializedName("amount") val amount: Int
)
