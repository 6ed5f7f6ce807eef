/*
 * Tells the RecyclerView list differ how to compare rows of either list that MenuAdapter shows.
 * kind picks the casts: 0 means MenuItemState rows and any other value means PracticeModeSpeed
 * rows.
 */
package app.troubleshoot

import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeModeSpeed
import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallback(val kind: Int) : DiffUtil.ItemCallback<Any>() {
    // Full equality of both entries
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (kind) {
            0 -> {
                val oldState = oldItem as MenuItemState
                val newState = newItem as MenuItemState
                // Compares type and selected index, so a changed selection rebinds the row.
                oldState == newState
            }
            else -> {
                val oldSpeed = oldItem as PracticeModeSpeed
                val newSpeed = newItem as PracticeModeSpeed
                oldSpeed == newSpeed
            }
        }
    }

    // Same entry, compared by its key only
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when (kind) {
            0 -> {
                val oldState = oldItem as MenuItemState
                val newState = newItem as MenuItemState
                // Rows are keyed by type only.
                oldState.itemType == newState.itemType
            }
            else -> {
                val oldSpeed = oldItem as PracticeModeSpeed
                val newSpeed = newItem as PracticeModeSpeed
                // Speed rows are keyed by their speed value.
                oldSpeed.speed == newSpeed.speed
            }
        }
    }
}
