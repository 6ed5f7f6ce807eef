package app.sections

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CaptionBinding

/** Holds the one label of an answer row. */
class SectionViewHolder(binding: CaptionBinding) : RecyclerView.ViewHolder(binding.root) {

    val textView: TextView = binding.label
}
