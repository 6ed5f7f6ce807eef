package app.home.drawer

import app.ui.binding.ControlsBinding
import t0.h0_2

/**
 * Keeps the binding so rows reach their views without lookups.
 */
class SideMenuViewHolder(
    val binding: ControlsBinding
) : h0_2(binding.root)
