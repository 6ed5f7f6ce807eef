package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import bindings.IapBinding
import com.galmefen.piano.keyboard.R

/**
 * The medium (activity_iap_m, with its [topView]) and small (activity_iap_s) paywall layouts.
 */
class IapLayoutBinding(rootView: ConstraintLayout, val topView: View?, kind: Int) : IapBinding(rootView, kind) {

    companion object {
        /** Inflates the small layout with no parent and no checks of its children. */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): IapLayoutBinding {
            val root = inflater.inflate(R.layout.activity_iap_s, null, false) as ConstraintLayout
            return IapLayoutBinding(root, root.findViewById(R.id.iap_top_view), 2)
        }
    }
}
