/*
 * A FutureTask that, when done, delivers its callable's outcome to owner according to mode. In
 * mode 0, owner is a LottieTask. It receives the result through setResult, or a LottieResult
 * wrapping an InterruptedException or ExecutionException, and nothing on cancellation. In mode 1,
 * owner is an AsyncTaskCallback. Its onPostExecute gets the result, or null after cancellation,
 * unless its cancelled flag is set. Failures from the callable are rethrown as RuntimeException.
 */
package app.lottie.core;

import android.util.Log;

import app.async.AsyncTaskCallback;
import app.worker.WorkerCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class AsyncResultTask extends FutureTask {

    public final int mode;

    /*
     * Mode 0: lottie task
     * Mode 1: async task
     */

    public Object owner;

    public AsyncResultTask(Callable callable) {
        super(callable);

        mode = 0;
    }

    public AsyncResultTask(AsyncTaskCallback owner, WorkerCallable callable) {
        super(callable);

        mode = 1;

        this.owner = owner;
    }

    @Override
    public void done() {
        switch (mode) {
            case 0: {
                try {
                    if (isCancelled()) {
                        return;
                    }

                    try {
                        ((LottieTask) owner).setResult((LottieResult) get());
                    }

                    catch (InterruptedException | ExecutionException e) {
                        LottieResult result = new LottieResult(e);
                        ((LottieTask) owner).setResult(result);
                    }
                }

                finally {
                    // Cleared in finally, so after delivery or cancellation this task no longer
                    // references the LottieTask.
                    owner = null;
                }

                break;
            }
            default: {
                AsyncTaskCallback task = (AsyncTaskCallback) owner;
                try {
                    Object result = get();
                    if (!task.cancelled.get()) {
                        task.onPostExecute(result);
                    }
                }
                catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                }
                catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                }
                catch (CancellationException e) {
                    if (!task.cancelled.get()) {
                        task.onPostExecute(null);
                    }
                }
                catch (Throwable t) {
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            t);
                }
            }
        }
    }
}
