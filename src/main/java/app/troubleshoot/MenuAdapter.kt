/*
 * Binds and creates rows for two RecyclerView lists, switching on kind rather than on view type:
 * menu rows with a title and two option buttons, or practice speed rows. onCreateViewHolder
 * inflates the matching layout and wires the option-button click listeners once per holder.
 * onBindViewHolder fills in text and selection state from the item at each position. Clicks on
 * menu buttons go through OptionClickListener, which reads the listener and currentList from this
 * adapter.
 */
package app.troubleshoot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.listeners.SwitchClickListener
import app.ui.binding.ModeBinding
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuPracticeCallback
import com.galmefen.piano.keyboard.troubleshooting.TroubleshootMenuItem.TSMenuItem
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeModeSpeed
import com.galmefen.piano.keyboard.troubleshooting.practicemode.SpeedViewHolder
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import lessons.flow.LessonsFlowAction

/**
 * One adapter serves two lists: kind 0 holds MenuItemState menu rows and kind 1 holds
 * PracticeModeSpeed rows. The kind field must agree with the diff callback's kind, which both
 * constructors pass together. The lists are diffed off the main thread (ListAdapter).
 */
class MenuAdapter(diffCallback: ItemDiffCallback) : ListAdapter<Any, RecyclerView.ViewHolder>(diffCallback) {
    /**
     * Defaults to 0. Each secondary constructor overwrites it just after the primary constructor
     * runs, so an adapter built straight from a diff callback stays at 0.
     */
    var kind: Int = 0
    /**
     * Set only by the secondary constructors; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: Function<*>

    constructor(listener: LessonsFlowAction) : this(ItemDiffCallback(0)) {
        this.kind = 0
        this.listener = listener
    }

    constructor(listener: PauseMenuPracticeCallback) : this(ItemDiffCallback(1)) {
        this.kind = 1
        this.listener = listener
    }

    /**
     * The holder casts rely on onCreateViewHolder having used the same kind, since both methods
     * branch on it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> {
                val menuHolder = holder as MenuViewHolder
                val mainItem = getItem(position) as MenuItemState
                val item = mainItem

                val context = menuHolder.titleView.context
                val titleText =
                    when (mainItem.itemType) {
                        TSMenuItem.AUDIO_MODE -> context.getText(2131951726)
                        TSMenuItem.MIDI_SOUND -> context.getText(2131951732)
                        TSMenuItem.NOTE_RECOGNITION -> context.getText(2131951731)
                    }

                menuHolder.titleView.text = titleText

                val button1 = menuHolder.button1
                // Label ids come in option order, so entry 0 names button1 and entry 1 names
                // button2.
                button1.text = button1.context.getText(item.getMenuItemLabels().get(0) as Int)

                val button2 = menuHolder.button2
                button2.text = button2.context.getText(item.getMenuItemLabels().get(1) as Int)

                // Only 0 and 1 set the flags. Any other value, such as -1 from AudioInputHelper
                // for an unspecified audio API, leaves both buttons' selected state as the holder
                // last had it.
                when (mainItem.selectedOptionIndex) {
                    0 -> {
                        menuHolder.button1.isSelected = true
                        menuHolder.button2.isSelected = false
                    }
                    1 -> {
                        menuHolder.button2.isSelected = true
                        menuHolder.button1.isSelected = false
                    }
                }
            }
            else -> {
                val speedHolder = holder as SpeedViewHolder
                val speed = getItem(position) as PracticeModeSpeed

                val textView = speedHolder.itemView.findViewById<TextView>(R.id.speed_option_value)

                // The icon and the text color both follow isSelected.
                val image = if (speed.isSelected) 2131231092 else 2131231102
                textView.setCompoundDrawablesWithIntrinsicBounds(2131231168, 0, image, 0)

                val textColor = if (speed.isSelected) 2131100576 else 2131100584
                textView.setTextColor(textView.resources.getColor(textColor, null))

                // Speed 100 has its own string; any other value, for example 75, is passed as the
                // format argument.
                textView.text =
                    if (speed.speed == 100) {
                        textView.resources.getString(2131952132)
                    } else {
                        textView.resources.getString(2131952134, speed.speed)
                    }

                // A new listener is made on every bind so it carries this row's speed; a null
                // holder listener throws NullPointerException here.
                textView.setOnClickListener(SwitchClickListener(6, speedHolder.listener!!, speed))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (kind) {
            0 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(2131558539, parent, false)

                // Each required view is checked in turn, and the first missing one throws
                // NullPointerException naming its resource.
                val titleView = itemView.findViewById<View>(2131362380) as TextView?
                if (titleView != null) {
                    val button1 = itemView.findViewById<View>(2131362381) as Button?
                    if (button1 != null) {
                        val button2 = itemView.findViewById<View>(2131362382) as Button?
                        if (button2 != null) {
                            val binding = ModeBinding(itemView as ConstraintLayout, titleView, button1, button2, 4)
                            val newHolder = MenuViewHolder(binding)
                            // The last argument is the option index each button reports. The
                            // holder is passed so the listener can look up its position at click
                            // time.
                            button1.setOnClickListener(OptionClickListener(binding, this, newHolder, 0))
                            button2.setOnClickListener(OptionClickListener(binding, this, newHolder, 1))
                            holder = newHolder
                        } else {
                            val resName = itemView.resources.getResourceName(2131362382)
                            throw NullPointerException("Missing required view with ID: $resName")
                        }
                    } else {
                        val resName = itemView.resources.getResourceName(2131362381)
                        throw NullPointerException("Missing required view with ID: $resName")
                    }
                } else {
                    val resName = itemView.resources.getResourceName(2131362380)
                    throw NullPointerException("Missing required view with ID: $resName")
                }
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(2131558512, parent, false)
                holder = SpeedViewHolder(this, itemView)
            }
        }
        return holder
    }
}
