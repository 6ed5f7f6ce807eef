package app.course;

import app.json.JsonHelper;
import logging.AppLogger;
import okhttp3.Response;
import okhttp3.ResponseBody;
import bolts.Continuation;
import bolts.Task;
import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel;
import app.task.TaskFollowUpRunnable;
import voucherresponses.VoucherRedeemResponse;
import com.galmefen.piano.keyboard.parse.ParseManager;
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager;
import com.galmefen.piano.keyboard.vouchers.remote.model.responses.VoucherifyValidateResponse;

import kotlin.Unit;

/**
 * One continuation type whose behaviour is selected by mode, as listed below. Logging modes return
 * Unit.
 */
public final class ParseResultContinuation implements Continuation {

    private final int mode;

    /*
     * Mode 0: log course reloaded
     * Mode 1: log task error
     * Mode 2: parse Voucherify validate response
     * Mode 3: parse Voucherify redeem response
     * Mode 4: map task outcome to voucher result
     * Mode 5: log campaign config follow-up finished
     * Mode 6: hand task to ParseManager
     * Mode 7 and others: run follow-up on the task executor
     */

    public ParseResultContinuation(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public Object then(Task task2) {
        // Every mode runs inside this try, so checked exceptions from modes 2 and 3 leave through
        // sneakyThrow unwrapped.
        try {
            switch (mode) {
                case 0: {
                    AppLogger.logger.log("Course reloaded successfully.");
                    break;
                }
                case 1: {
                    // Only failures are logged; a successful task passes silently.
                    if (task2.isFaulted()) {
                        Exception error = task2.getError();
                        AppLogger.logger.logError(error);
                    }
                    break;
                }
                case 2: {
                    // A null body and a null parse result both end in the same exception.
                    Response response = (Response) task2.getResult();

                    ResponseBody body = response.body();
                    if (body != null) {
                        String json = body.string();
                        VoucherifyValidateResponse getCodeResponse = (VoucherifyValidateResponse) JsonHelper.fromJson(json, VoucherifyValidateResponse.class);
                        if (getCodeResponse != null) {
                            return getCodeResponse;
                        }
                    }

                    throw new Exception(
                            "Failed to parse VoucherifyValidateResponse, " +
                                    "cannot validate voucher.");
                }
                case 3: {
                    Response response = (Response) task2.getResult();

                    ResponseBody body = response.body();
                    if (body != null) {
                        String json = body.string();
                        VoucherRedeemResponse redeemCodeResponse = (VoucherRedeemResponse) JsonHelper.fromJson(json, VoucherRedeemResponse.class);
                        if (redeemCodeResponse != null) {
                            return redeemCodeResponse;
                        }
                    }

                    throw new Exception(
                            "Failed to parse VoucherifyRedeemResponse, " +
                                    "cannot redeem voucher.");
                }
                case 4: {
                    // Returns a new Task rather than a value. The error is kept; otherwise the
                    // prior result is discarded in favour of SUCCESS.
                    return task2.isFaulted() ?
                            Task.forError(task2.getError()) :
                            Task.forResult(VoucherifyManager.VoucherResult.SUCCESS);
                }
                case 5: {
                    AppLogger logger = AppLogger.logger;
                    logger.setTag("Launcher");
                    logger.log("Finished campaign config followup tasks.");
                    break;
                }
                case 6: {
                    return ParseManager.extractOnHoldSince(task2);
                }
                case 7: {
                    TaskFollowUpRunnable runnable = new TaskFollowUpRunnable(task2, 0);
                    return Task.call(runnable, Task.BACKGROUND_EXECUTOR);
                }
                case 8: {
                    // The onboarding file: its JSON as an OnBoardingModel, for OnBoardingManager.
                    Response response = (Response) task2.getResult();

                    ResponseBody body = response.body();
                    if (body != null) {
                        String json = body.string();
                        OnBoardingModel model = (OnBoardingModel) JsonHelper.fromJson(json, OnBoardingModel.class);
                        if (model != null) {
                            return Task.forResult(model);
                        }
                    }

                    throw new Exception("Failed to parse OnBoardingModel.");
                }
                // Mode 7 and all other values, negatives included, differ only in the flag passed
                // to TaskFollowUpRunnable: 0 or 1.
                default: {
                    TaskFollowUpRunnable runnable = new TaskFollowUpRunnable(task2, 1);
                    return Task.call(runnable, Task.BACKGROUND_EXECUTOR);
                }
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }

        // Reached only by modes 0, 1 and 5.
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so any
        // Throwable passes unchecked. The return type only lets callers write throw; this never
        // returns.
        throw (T) throwable;
    }
}
