/*
 * Holds process-wide Lottie defaults and lazily created shared objects. getNetworkFetcher creates
 * its ObjectWrapper at most once, using double-checked locking.
 */
package app.lottie.core;

import android.content.Context;

import app.login.ErrorSink;
import app.support.AppHolder;
import app.support.ObjectWrapper;
import com.airbnb.lottie.AsyncUpdates;
import media.mp4.SuccessListener;

public abstract class CompositionCacheProvider {

    public static final AsyncUpdates defaultAsyncUpdates = AsyncUpdates.AUTOMATIC;

    public static final ErrorSink cacheLock = new ErrorSink(14);

    public static volatile ObjectWrapper cachedNetworkFetcher = null;

    public static volatile AppHolder cachedFileCache = null;

    public static ObjectWrapper getNetworkFetcher(Context context) {
        Context appContext = context.getApplicationContext();
        // The volatile field is read before and again inside the lock. Only the first caller that
        // still sees null under the lock creates the wrapper, and later callers return without
        // locking. The wrapper is built from the application context, not the caller's.
        ObjectWrapper wrapper = cachedNetworkFetcher;

        if (wrapper == null) {
            synchronized (ObjectWrapper.class) {
                wrapper = cachedNetworkFetcher;
                if (wrapper == null) {
                    cachedNetworkFetcher = wrapper = new ObjectWrapper(new SuccessListener(appContext, 1), 0);
                }
            }
        }

        return wrapper;
    }
}
