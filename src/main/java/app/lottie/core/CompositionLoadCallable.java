/*
 * Loads a Lottie composition from the raw resource resId using the view's context, and returns
 * fromRawRes's result as is. When the view's B field is true, a key from cacheKey(context, resId)
 * is passed. Otherwise the key argument is null.
 */
package app.lottie.core;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

import java.util.concurrent.Callable;

public final class CompositionLoadCallable implements Callable {

    public final LottieAnimationView view;
    public final int resId;

    public CompositionLoadCallable(LottieAnimationView view, int resId) {
        super();
        this.view = view;
        this.resId = resId;
    }
    @Override
    public Object call() {
        LottieAnimationView compositionLoadRequest;
        compositionLoadRequest = view;
        if(compositionLoadRequest.B) {
            Context context = compositionLoadRequest.getContext();
            int i = resId;
            return LottieCompositionParser.fromRawRes(context, i, LottieCompositionParser.cacheKey(context, i));
        } else {
            Context context2 = compositionLoadRequest.getContext();
            return LottieCompositionParser.fromRawRes(context2, resId, null);
        }
    }
}
