/*
 * Handles a press on either option button of a menu row: it marks that button selected and reports
 * the row's current item with the option index.
 */
package app.troubleshoot

import android.view.View
import android.widget.Button
import app.ui.binding.ModeBinding
import lessons.flow.LessonsFlowAction

class OptionClickListener(val binding: ModeBinding, val adapter: MenuAdapter, val holder: MenuViewHolder, val kind: Int) : View.OnClickListener {
    // Selects the pressed option button and reports the row's item with the chosen index
    override fun onClick(v: View?) {
        // Here kind is the option index: 0 for the first button, anything else for the second.
        when (kind) {
            0 -> {
                val btn1 = binding.view as Button
                btn1.isSelected = true
                val btn2 = binding.extra as Button
                btn2.isSelected = false

                (adapter.listener as LessonsFlowAction).invoke(adapter.currentList.get(this.holder.bindingAdapterPosition), 0)
            }
            else -> {
                val btn2 = binding.extra as Button
                btn2.isSelected = true
                val btn1 = binding.view as Button
                btn1.isSelected = false

                (adapter.listener as LessonsFlowAction).invoke(adapter.currentList.get(this.holder.bindingAdapterPosition), 1)
            }
        }
    }
}
