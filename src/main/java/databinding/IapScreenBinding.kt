package databinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import bindings.IapBinding

/**
 * The large paywall layout (activity_iap_l), bound once its required children were found.
 */
class IapScreenBinding(rootView: ConstraintLayout, kind: Int) : IapBinding(rootView, kind) {

    companion object {
        /** The header block (title, subtitle, benefits) as its own binding. */
        @JvmStatic
        fun bindHeader(header: View): ViewBinding = ViewBinding { header }

        /** The main buy button (title and subtitle texts) as its own binding. */
        @JvmStatic
        fun bindButton(mainButton: View): ViewBinding = ViewBinding { mainButton }
    }
}
