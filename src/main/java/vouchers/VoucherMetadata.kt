package vouchers

import com.google.gson.annotations.SerializedName

/** The voucher's own metadata: the time [unit] its amount counts in ("hour", "minute", else days). */
data class VoucherMetadata(
    @SerializedName("unit") val unit: String?
)
