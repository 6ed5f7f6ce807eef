package voucherrequests

import com.google.gson.annotations.SerializedName

/** The redeem request's body: the customer, the order and the BI parameters (as JSON text) as metadata. */
data class VoucherifyRedeemRequest(
    @SerializedName("customer") val customer: VoucherifyUser,
    @SerializedName("order") val order: VoucherifyAmount,
    @SerializedName("metadata") val metadata: String
)
