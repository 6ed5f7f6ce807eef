/*
 * Forwards a load result to a LottieAnimationView held through a WeakReference. Mode 0 handles a
 * failure, and any other mode sets the loaded composition on the view. Once the view has been
 * garbage collected, results are dropped silently.
 */
package app.lottie.core;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

public final class ViewResultListener implements ResultListener {

    public final int mode;

    /*
     * Mode 0: failed to load composition
     * Mode 1: loaded composition
     */

    public final WeakReference viewRef;

    public ViewResultListener(LottieAnimationView view, int mode) {
        super();
        this.viewRef = new WeakReference(view);
        this.mode = mode;
    }

    public void onResult(Object t) {
        LottieAnimationView view;

        switch (mode) {
            case 0: {
                Throwable exception = (Throwable) t;

                view = (LottieAnimationView) viewRef.get();
                if (view != null) {
                    // A nonzero v is passed to setImageResource before the failure is forwarded.
                    // The exception goes to view.i, or to LottieAnimationView.F when i is null.
                    if (view.v != 0) {
                        view.setImageResource(view.v);
                    }
                    ResultListener listener = view.i;
                    listener = listener == null ? LottieAnimationView.F : listener;
                    listener.onResult(exception);
                }
                break;
            }
            default: {
                LottieComposition composition = (LottieComposition) t;

                view = (LottieAnimationView) viewRef.get();
                if (view != null) {
                    view.setComposition(composition);
                }
            }
        }
    }
}
