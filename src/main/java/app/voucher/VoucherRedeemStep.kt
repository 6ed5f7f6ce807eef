/*
 * Moves the voucher flow past validation as a Bolts continuation that runs in one of two modes,
 * chosen by switchingId. Mode 0 reads the validation response and rejects invalid vouchers. It
 * then takes the gift or discount amount, posts a redeem request carrying user and analytics data,
 * and chains a fresh step in the other mode onto that request. The other mode checks the redeem
 * response, turns the voucher amount into days, extends premium, marks the voucher activated and
 * logs a completion event. Any exception thrown here faults the task, so later onSuccess steps in
 * the chain are skipped.
 */
package app.voucher

import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import analytics.BiEventCollector
import app.course.ParseResultContinuation
import app.net.fetch
import logging.AppLogger
import analytics.AnalyticsEvent
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager
import com.galmefen.piano.keyboard.vouchers.remote.model.responses.VoucherifyValidateResponse
import analytics.AnalyticsLogger
import voucherrequests.VoucherifyAmount
import voucherrequests.VoucherifyRedeemRequest
import voucherrequests.VoucherifyUser
import voucherresponses.VoucherRedeemResponse
import java.net.URLEncoder

/**
 * A switchingId of 0 runs the validate-then-redeem branch; every other value runs the
 * redeem-result branch, which casts the task result to VoucherRedeemResponse.
 */
internal class VoucherRedeemStep(
    private val service: VoucherService,
    private val voucherId: String,
    private val entryType: VoucherifyManager.VoucherEntryType,
    private val switchingId: Int,
) : Continuation<Any?, Any?> {
    // Process the result from the previous continuation.
    override fun then(task: Task<Any?>): Any? =
        when (switchingId) {
            0 -> {
                // The cast holds only when the previous step produced a parsed validation
                // response, as VoucherService.redeemVoucher arranges.
                val response = task.result as VoucherifyValidateResponse
                if (!response.valid) {
                    throw Exception("Failed to validate voucher: ${response.reason}")
                }
                // This amount comes from the validation response and is sent as the redeem amount;
                // a missing gift or discount object yields 0.
                val amount =
                    when (response.voucherType) {
                        VoucherifyValidateResponse.VoucherType.GIFT ->
                            response.gift?.amount ?: 0

                        VoucherifyValidateResponse.VoucherType.DISCOUNT ->
                            response.discount?.value ?: 0

                        // A validated voucher with no type aborts the chain here.
                        null -> throw NoWhenBranchMatchedException()
                    }
                // Redeem the validated voucher
                val voucherApi = service.voucherApi
                val logger = AppLogger
                logger.tag("VoucherifyApi")
                logger.info("redeemVoucherAsync")
                val redeemTask: Task<Any?> =
                    if (voucherId.isEmpty()) {
                        Task.forError(Exception("Voucher code is empty"))
                    } else {
                        val settings = voucherApi.settings as GlobalSettings
                        val url = "${settings.voucherRedeemUrl}?code=${URLEncoder.encode(voucherId, "UTF-8")}"
                        val parseManager = voucherApi.parseManager as ParseManager
                        val userId = parseManager.userId
                        // Redeeming needs a signed-in user id; without one the chain fails before
                        // any request is sent.
                        if (userId == null) {
                            Task.forError(Exception("missing user id"))
                        } else {
                            val user = VoucherifyUser(userId, parseManager.userDisplayName, parseManager.email)
                            val redeemAmount = VoucherifyAmount(amount)
                            // The analytics payload is serialized to a JSON string first and then
                            // embedded as a field of the redeem request.
                            val biData =
                                settings.gson.toJson(
                                    (voucherApi.biManager as BiEventCollector).buildBiPayload(),
                                    AnalyticsEvent::class.java,
                                )
                            val json =
                                settings.gson.toJson(
                                    VoucherifyRedeemRequest(user, redeemAmount, biData),
                                    VoucherifyRedeemRequest::class.java,
                                )
                            val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
                            val headers = voucherApi.createHeaders()
                            val http = voucherApi.client as OkHttpClient
                            http.fetch(url, headers, body).onSuccess(ParseResultContinuation(3) as Continuation<Any?, Any?>)
                        }
                    }
                // Step 1 runs only if the redeem request and its parsing succeed.
                redeemTask.onSuccessTask(VoucherRedeemStep(service, voucherId, entryType, 1) as Continuation<Any?, Task<Any?>>)
            }

            else -> {
                val response = task.result as VoucherRedeemResponse
                val errorMessage = response.errorMessage
                if (errorMessage != null) throw Exception(errorMessage)
                val voucher =
                    response.voucher ?: throw Exception("Failed to retrieve voucher from redeem response")
                // Convert the voucher amount to days, using its time unit
                val voucherAmount = voucher.gift?.balance ?: voucher.discount?.value
                var processedAmount: Float
                if (voucherAmount == null) {
                    processedAmount = -1.0f
                } else {
                    val amountValue = voucherAmount.toFloat()
                    // A negative amount is treated like a missing unit, so it ends at -1 and is
                    // rejected.
                    val unit = if (amountValue < 0.0f) null else voucher.metadata?.unit
                    if (unit != null) {
                        // The value is divided by 100, and then by 24 for hours or 1440 for
                        // minutes; e.g. a balance of 4800 with unit "hour" gives 48 / 24 = 2 days,
                        // and 144000 with unit "minute" gives 1 day. Any other unit keeps the
                        // plain quotient.
                        processedAmount = amountValue / 100
                        if (unit == "hour") {
                            processedAmount /= 24
                        } else if (unit == "minute") {
                            processedAmount /= 1440
                        }
                    } else {
                        processedAmount = -1.0f
                    }
                }
                // Only negative results are rejected; an amount of 0 passes and extends premium by
                // 0 days.
                if (processedAmount < 0) {
                    throw Exception("unable to create amount in days from voucher data")
                }
                val taskCompletionSource = TaskCompletionSource<Void?>()
                if (voucherId.isEmpty()) {
                    taskCompletionSource.setError(Exception("Voucher code is empty"))
                }
                val iapManager = service.iapManager
                // Premium is extended before the voucher is recorded as activated, and both calls
                // happen before the completion event is logged.
                iapManager.extendPremium(processedAmount, null)
                iapManager.activateVoucher(voucherId)
                taskCompletionSource.setResult(null)
                // log analytics
                val codeLabel = voucherId
                val typeLabel = entryType.toString()
                val payload = AnalyticsEvent(9).putString("code", codeLabel).putString("type", typeLabel)
                val event: AnalyticsEvent = AnalyticsEvent("voucherComplete", 11)
                (event.params as AnalyticsEvent).put("voucher", payload)
                AnalyticsLogger.log(event)
                // Return the task.
                taskCompletionSource.task.continueWithTask(ParseResultContinuation(4) as Continuation<Void?, Task<Any?>>)
            }
        }
}
