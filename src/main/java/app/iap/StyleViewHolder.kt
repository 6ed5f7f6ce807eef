/*
 * Holds the five text views of a purchase row, looked up once so that each bind can use them
 * directly. It also holds the ItemLayout that StyleItemAdapter assigns on every bind. For layout
 * type 5, it fixes the row height at construction.
 */
package app.iap

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.core.DisplayUtils
import com.galmefen.piano.keyboard.R

class StyleViewHolder(
    binding: ViewBinding,
    layoutType: Int
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * These casts throw if an id is missing or is not a TextView.
     */
    val mainText: TextView = itemView.findViewById<View>(R.id.mainText) as TextView
    val secondaryText: TextView = itemView.findViewById<View>(R.id.secondaryText) as TextView
    val buttonBelow: TextView = itemView.findViewById<View>(R.id.buttonBelow) as TextView
    val label: TextView = itemView.findViewById<View>(R.id.label) as TextView
    val buttonAbove: TextView = itemView.findViewById<View>(R.id.buttonAbove) as TextView
    /**
     * This stays null until the first onBindViewHolder, which sets it before any styling.
     */
    var controller: ItemLayout? = null


    init {
        // Layout type 5 gets a row height of 16% of the screen height
        if (layoutType == 5) {
            val params = binding.root.layoutParams
            val screenHeight: Int = DisplayUtils.getScreenSize(binding.root.context).y
            // A 2000px-tall screen, for example, gives rows 320px high.
            params.height = (screenHeight * 0.16f).toInt()
            binding.root.layoutParams = params
        }
    }

}
