/*
 * Holds a ConstraintLayout root, a WebView and a nested ContentBinding; getRoot always returns
 * root, and nothing here looks the views up or checks them.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class WebPageBinding implements ViewBinding {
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
    public View getRoot() {
        return root;
    }
}
