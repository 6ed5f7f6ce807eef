/*
 * Wraps a single view whose class depends on kind; getRoot casts it to match.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

public final class ScrollPanelBinding implements ViewBinding {
    public final View view;
    // Which layout this binding wraps; decides the root's type in b().
    public final int kind;

    public ScrollPanelBinding(View rootView, int type) {
        this.kind = type;
        this.view = rootView;
    }

    @Override
    public View getRoot() {
        // Kind 0 expects a TextView, 1 a LottieAnimationView and any other value a ScrollView; a
        // mismatch throws ClassCastException when getRoot is called, not at construction.
        switch (this.kind) {
            case 0:
                return (TextView) this.view;
            case 1:
                return (LottieAnimationView) this.view;
            default:
                return (ScrollView) this.view;
        }
    }
}
