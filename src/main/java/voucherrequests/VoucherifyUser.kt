package voucherrequests

import com.google.gson.annotations.SerializedName

/** The customer a voucher is redeemed for: the Parse user. */
data class VoucherifyUser(
    @SerializedName("source_id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("email") val email: String?
)
