package app.voucher

/**
 * A redeem refused for the voucher's status; [context] tells whether the voucher itself is valid
 * and which status (e.g. "REDEEMED_VOUCHER" once its redeem limit is reached).
 */
class VoucherifyVoucherRedeemStatusException(message: String, val context: Context?) : Exception(message) {

    class Context(val valid: Boolean, val status: String?)
}
