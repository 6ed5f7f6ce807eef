/*
 * Wraps a ControlsBinding as a RecyclerView holder whose item view is the binding's root.
 */
package app.home.drawer

import app.ui.binding.ControlsBinding
import androidx.recyclerview.widget.RecyclerView

class SideMenuViewHolder(
    val binding: ControlsBinding
) : RecyclerView.ViewHolder(binding.root)
