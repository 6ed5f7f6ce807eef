/*
 * Handles a composition load failure by class of throwable: connection and I/O errors are logged,
 * and any other throwable is rethrown as an IllegalStateException that wraps it.
 */
package app.lottie.core;

import app.lottie.util.LottieLog;
import app.lottie.util.LottieUtils;

import com.airbnb.lottie.LottieAnimationView;

import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;

import javax.net.ssl.SSLException;

public final class CompositionLoadErrorListener implements ResultListener {
    public CompositionLoadErrorListener() {
        super();
    }
    @Override
    public void onResult(Object object) {
        Throwable throwable;
        CompositionLoadErrorListener defaultListener;
        defaultListener = LottieAnimationView.F;
        throwable = (Throwable)object;
        object = LottieUtils.TEMP_MATRIX;
        // instanceof also matches subclasses. For example, a SocketTimeoutException is an
        // InterruptedIOException and is only logged. An exception outside these seven types, such
        // as an IllegalArgumentException, reaches the throw.
        if((throwable instanceof SocketException) || (throwable instanceof ClosedChannelException) || (throwable instanceof InterruptedIOException) || (throwable instanceof ProtocolException) || (throwable instanceof SSLException) || (throwable instanceof UnknownHostException) || (throwable instanceof UnknownServiceException)) {
            LottieLog.error("Unable to load composition.", throwable);
        } else {
            throw new IllegalStateException("Unable to parse composition", throwable);
        }
    }
}
