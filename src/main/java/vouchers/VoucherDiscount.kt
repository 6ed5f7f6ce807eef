package vouchers

import com.google.gson.annotations.SerializedName

/** A discount voucher's value (its amount off). */
data class VoucherDiscount(
    @SerializedName("amount_off") val value: Int?
)
