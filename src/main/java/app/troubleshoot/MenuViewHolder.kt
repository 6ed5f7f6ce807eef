/*
 * Exposes the menu row's two option buttons and its title from the binding, with the binding's
 * root as the item view.
 */
package app.troubleshoot

import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ModeBinding
import androidx.recyclerview.widget.RecyclerView

class MenuViewHolder(binding: ModeBinding) : RecyclerView.ViewHolder(binding.rootLayout as ConstraintLayout) {
    @JvmField
    val button1: Button = binding.view as Button

    @JvmField
    val button2: Button = binding.extra as Button

    @JvmField
    val titleView: TextView = binding.textView
}
