package vouchers

import com.google.gson.annotations.SerializedName

/** A gift voucher's value: its [amount] and the [balance] left. */
data class VoucherGift(
    @SerializedName("amount") val amount: Int?,
    @SerializedName("balance") val balance: Int?
)
