/*
 * Holds the single LottieResult of a composition load and delivers it to success or failure
 * listeners on the main thread. The callable runs either at once in the constructor or on EXECUTOR
 * inside an AsyncResultTask, whose done() calls setResult. setResult accepts only one result. It
 * notifies directly when already on the main looper, and otherwise posts a RunnableDispatcher to
 * the main-thread handler. Listeners added after the result exists are called immediately and also
 * kept.
 */
package app.lottie.core;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.RunnableDispatcher;
import app.lottie.util.LottieLog;
import app.lottie.util.LottieThreadFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class LottieTask {

    public static Executor EXECUTOR;

    static {
        // The system property lottie.testing.directExecutor set to "true" selects another
        // executor. Otherwise loads run on a cached thread pool whose threads come from
        // LottieThreadFactory.
        boolean direct = "true".equals(System.getProperty("lottie.testing.directExecutor"));
        if (direct) {
            EXECUTOR = new androidx.privacysandbox.ads.adservices.measurement.f_2();
        }
        else {
            EXECUTOR = Executors.newCachedThreadPool(new LottieThreadFactory());
        }
    }

    /**
     * LinkedHashSet keeps listeners in the order added and ignores a listener added twice.
     */
    public final LinkedHashSet<ResultListener<LottieComposition>> successListeners = new LinkedHashSet<>(1);
    public final LinkedHashSet<ResultListener<Throwable>> failureListeners = new LinkedHashSet<>(1);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile LottieResult result = null;

    public LottieTask(Callable<LottieResult> callable, boolean runNow) {
        if (runNow) {
            try {
                LottieResult result = callable.call();
                setResult(result);
            }

            catch (Throwable t) {
                setResult(new LottieResult(t));
            }
        }
        else {
            AsyncResultTask asyncTask = new AsyncResultTask(callable);
            // owner is set before execute, so done() always has a LottieTask to deliver to.
            asyncTask.owner = this;
            EXECUTOR.execute(asyncTask);
        }
    }

    public LottieTask(LottieComposition result) {
        super();
        setResult(new LottieResult(result));
    }

    public synchronized void addFailureListener(ResultListener<Throwable> listener) {
        LottieResult result = this.result;
        // A listener added after a failure is called at once with the exception and then stored.
        // With no result yet, it is only stored.
        if (result != null && result.exception != null) {
            listener.onResult(result.exception);
        }
        failureListeners.add(listener);
    }

    public synchronized void addSuccessListener(ResultListener<LottieComposition> listener) {
        LottieResult result = this.result;
        if (result != null && result.value != null) {
            listener.onResult(result.value);
        }
        successListeners.add(listener);
    }

    public synchronized void notifyFailureListeners(Throwable t) {
        // Listeners are iterated over a copy, so a callback that adds or removes listeners does
        // not disturb the loop.
        List<ResultListener<Throwable>> listeners = new ArrayList<>(failureListeners);
        // With no failure listener, the error is logged and not thrown.
        if (listeners.isEmpty()) {
            LottieLog.error("Lottie encountered an error but no failure listener was added:", t);
        }
        else {
            for (ResultListener<Throwable> l : listeners) {
                l.onResult(t);
            }
        }
    }

    public void notifySuccessListeners() {
        LottieResult result = this.result;
        if (result == null) {
            return;
        }
        LottieComposition value = result.value;
        if (value != null) {
            synchronized (this) {
                List<ResultListener<LottieComposition>> listeners = new ArrayList<>(successListeners);
                for (ResultListener<LottieComposition> l : listeners) {
                    l.onResult(value);
                }
            }
        }
        else {
            // A result without a value is treated as a failure and forwards its exception.
            notifyFailureListeners(result.exception);
        }
    }

    public synchronized void removeFailureListener(ViewResultListener listener) {
        failureListeners.remove(listener);
    }

    public void setResult(LottieResult result) {
        if (this.result != null) {
            throw new IllegalStateException("A task may only be set once.");
        }
        this.result = result;

        // Comparing loopers decides whether the current thread is the main thread; otherwise
        // notification is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifySuccessListeners();
        }
        else {
            RunnableDispatcher dispatcher = new RunnableDispatcher(this, 7);
            handler.post(dispatcher);
        }
    }
}
