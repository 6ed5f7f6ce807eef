/*
 * Shows a list of benefit texts in a RecyclerView, one row per entry. Each row is inflated from
 * item_iap2. Its icon and text views are looked up by id and wrapped in a LabeledIconBinding held
 * by a BenefitViewHolder. Binding only sets the text, so each row shows the icon that the layout
 * itself defines.
 */
package app.iap

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.binding.LabeledIconBinding
import com.galmefen.piano.keyboard.R

class BenefitAdapter(private val benefits: List<CharSequence>) : RecyclerView.Adapter<BenefitViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_iap2, parent, false)
        // id of the child view that is reported when it is missing
        var missingId = R.id.benefitIcon
        val benefitIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.benefitIcon)
        if (benefitIcon != null) {
            // Once the icon is found, a later failure is blamed on the text view, so the exception
            // names the first view that was absent.
            missingId = R.id.benefitText
            val benefitText = ViewBindings.findChildViewById<TextView>(view, R.id.benefitText)
            if (benefitText != null) {
                // The root is cast to ConstraintLayout, so this throws ClassCastException unless
                // item_iap2 has a ConstraintLayout at its root.
                val binding = LabeledIconBinding(view as ConstraintLayout, benefitIcon, benefitText, 0)
                return BenefitViewHolder(binding)
            }
        }
        // Reached when either lookup returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: BenefitViewHolder, position: Int) {
        // RecyclerView only asks for positions below getItemCount, so the index stays within
        // benefits.
        val benefit = benefits[position]
        holder.benefitText.setText(benefit)
    }

    override fun getItemCount(): Int {
        return benefits.size
    }
}
