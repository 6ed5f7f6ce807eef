/*
 * Holds one benefit row and exposes only the binding's label TextView, which BenefitAdapter fills
 * with text.
 */
package app.iap

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LabeledIconBinding

class BenefitViewHolder(binding: LabeledIconBinding) : RecyclerView.ViewHolder(binding.root) {
    val benefitText: TextView = binding.label
}
