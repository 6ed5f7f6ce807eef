package app.ui.binding;

import B0.a_2;

import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds a WebView and its wrapped detail content. b() returns the ConstraintLayout root.
 */
public final class WebPageBinding implements a_2 {
    public final ContentBinding controls;

    public final ConstraintLayout root;

    public final WebView webView;

    public WebPageBinding(ConstraintLayout rootView, WebView webView,
            ContentBinding detailContent) {
        this.root = rootView;
        this.webView = webView;
        this.controls = detailContent;
    }

    @Override
    public View b() {
        return root;
    }
}
