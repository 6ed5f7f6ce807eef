/*
 * Shows purchase items as a single-choice list, keeping the selection in each
 * PurchaseItemData.isChecked flag. The first item is checked at construction. A click clears every
 * flag, checks the clicked row, refreshes all rows and then passes the position to the listener.
 * Binding styles each row from strings in item.source: colors go through Color.parseColor, and
 * resize factors multiply fixed base dimensions. getSelectedProductOrNull reads the selection back
 * from the same flags.
 */
package app.iap

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.CallbackDispatcher
import app.core.DisplayUtils
import logging.AppLogger
import app.ui.binding.ListItemBinding
import app.util.DensityUtils
import app.util.ViewUtils
import com.galmefen.piano.keyboard.R

class StyleItemAdapter(
    val layoutType: Int,
    products: ArrayList<PurchaseItemData>,
    val listener: CallbackDispatcher
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This single ItemLayout is shared by every row; onBindViewHolder copies it into each
     * StyleViewHolder.controller.
     */
    val controller: ItemLayout

    init {
        controller = ItemLayout(layoutType, products)
        // This mutates the caller's item. An empty list leaves nothing checked, so
        // getSelectedProductOrNull returns null.
        products.getOrNull(0)?.isChecked = true
    }

    override fun getItemCount(): Int {
        // The count follows the shared list, so it changes when the caller's list changes.
        return controller!!.items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is ignored, so every row uses the one layout chosen by the layout type.
        val layoutId = controller!!.layoutRes
        val inflater = LayoutInflater.from(parent.context)
        val inflated: ListItemBinding
        when (layoutId) {
            R.layout.li_thank_you_list_item_2 -> {
                val root = inflater.inflate(R.layout.li_thank_you_list_item_2, parent, false)

                // Every required child view must be present in the inflated layout
                val parentLayout = DisplayUtils.findChildViewById<View>(root, R.id.parentLayout)
                // The checks run in order and the first absent id is reported; 0 means every view
                // was found.
                val missingId = when {
                    parentLayout == null -> R.id.parentLayout
                    DisplayUtils.findChildViewById<TextView>(root, R.id.mainText) == null -> R.id.mainText
                    DisplayUtils.findChildViewById<TextView>(root, R.id.buttonBelow) == null -> R.id.buttonBelow
                    DisplayUtils.findChildViewById<TextView>(root, R.id.secondaryText) == null -> R.id.secondaryText
                    DisplayUtils.findChildViewById<Space>(root, R.id.space) == null -> R.id.space
                    DisplayUtils.findChildViewById<TextView>(root, R.id.label) == null -> R.id.label
                    DisplayUtils.findChildViewById<TextView>(root, R.id.buttonAbove) == null -> R.id.buttonAbove
                    else -> 0
                }
                if (missingId != 0) {
                    // getResourceName turns the numeric id into its full resource name for the
                    // message.
                    val resourceName = root.resources.getResourceName(missingId)
                    throw NullPointerException("Missing required view with ID: " + resourceName)
                }
                // parentLayout cannot be null here, because the check above would have thrown.
                inflated = ListItemBinding(root as ConstraintLayout, parentLayout!!, 2)
            }
            R.layout.fixed_height -> {
                // For fixed_height and for any other id, the row is inflated through
                // ListItemBinding.inflateWithParent; StyleViewHolder then resizes type 5 rows.
                inflated = ListItemBinding.inflateWithParent(inflater, parent)
            }
            else -> {
                inflated = ListItemBinding.inflateWithParent(inflater, parent)
            }
        }
        return StyleViewHolder(inflated, layoutType)
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {

        // Every holder comes from onCreateViewHolder, so this cast holds.
        val h = holder as StyleViewHolder
        h.controller = this@StyleItemAdapter.controller
        val v = h.itemView

        //background and border colors
        h.controller?.items?.get(position)?.let { item ->

            val checked = item.isChecked
            // The selected or unselected drawable is chosen from the item's checked flag on every
            // bind, so recycled rows restyle correctly.
            val d: Drawable = if (checked) v.getResources()
                .getDrawable(R.drawable.selected_list_item_background, null)
            else v.getResources()
                .getDrawable(R.drawable.unselected_list_item_background, null)

            var gd: GradientDrawable? = null
            // Any other drawable type leaves gd null. The radius, color and stroke steps below are
            // then skipped, and setBackground receives null.
            if (d is GradientDrawable) {
                gd = d
            }

            h.controller?.let { controller ->
                gd?.let {
                    it.cornerRadius = v.getResources().getDimension(
                        controller.cornerRadiusRes
                    )
                }
            }

            h.controller?.let { controller ->
                val colorId = if (checked) controller.selectedColorRes
                else controller.unselectedColorRes
                gd?.let { gradientDrawable ->
                    gradientDrawable.setColor(
                        ContextCompat.getColor(
                            v.context, colorId
                        )
                    )
                }
            }



            //border color
            val backgroundColorString: String? = item.source.mainBorderColor
            // Only the checked row with a non-blank mainBorderColor gets a stroke. A string
            // Color.parseColor cannot read throws here, outside the try blocks below.
            if (checked && backgroundColorString != null && !backgroundColorString.isBlank()) {
                val borderWidthPixels: Float = v.getResources().getDimension(
                    R.dimen.magic_item_border_width
                )
                val borderWidthDp: Int = DensityUtils.pxToDp(borderWidthPixels)
                if (gd != null) {
                    gd.mutate()
                    // The width is truncated to whole pixels; for example, 2.75px becomes a 2px
                    // stroke.
                    gd.setStroke(borderWidthPixels.toInt(), Color.parseColor(backgroundColorString))
                }
            }

            h.controller?.let { controller ->
                when (controller.type) {
                    13 -> {
                        // Type 13 paints the inner parentLayout, which inflation guaranteed
                        // exists; the other types paint the row root.
                        v.findViewById<View>(R.id.parentLayout).setBackground(gd)
                    }
                    5 -> {
                        v.setBackground(gd)
                    }
                    else -> {
                        v.setBackground(gd)
                    }
                }
            }


            //First line, main text
            val mainText: String? = item.source.mainText
            // A null mainText clears any text left from a recycled row.
            h.mainText.text = mainText

            val mainTextColor: String? = item.source.mainTextColor
            if (mainTextColor != null && !mainTextColor.isBlank()) {
                h.mainText.setTextColor(Color.parseColor(mainTextColor))
            }

            h.controller?.let { controller ->
                item.source.mainTextResizeFactor?.let {
                    // The size is set in pixels: the base dimension in px times the factor, so a
                    // 60px base with factor 0.8 gives 48px.
                    h.mainText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        v.getResources()
                            .getDimension(
                                controller.mainTextSizeRes
                            ) * it.toFloat()
                    )
                }
            }

            val secondaryText = h.secondaryText
            val buttonBelow = h.buttonBelow
            // Exceptions from the secondary text and lower button styling, such as an unreadable
            // color, are logged, and binding continues with the label.
            try {

                //Second line, secondary text
                secondaryText.text = item.source.secondaryText

                val secondaryTextColor: String? = item.source.secondaryTextColor
                if (secondaryTextColor != null && !secondaryTextColor.isBlank()) {
                    secondaryText.setTextColor(Color.parseColor(secondaryTextColor))
                }

                item.source.secondaryTextResizeFactor?.let {
                    val origSize: Float = v.getResources().getDimension(
                        R.dimen.size_14
                    )
                    secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat() * origSize)
                }


                // Hidden first so a recycled row does not keep the button. It becomes visible only
                // if both buttonTextBelow and buttonTextBelowColor are non-blank, and the resize
                // factor is also applied only in that case.
                ViewUtils.setVisibleOrGone(buttonBelow, false)

                item.source.buttonTextBelow?.let { buttonTextBelow ->
                    if (!buttonTextBelow.isBlank()) {
                        buttonBelow.text = buttonTextBelow

                        val buttonTextBelowColor: String? = item.source.buttonTextBelowColor
                        if (buttonTextBelowColor != null && !buttonTextBelowColor.isBlank()) {
                            buttonBelow.setTextColor(Color.parseColor(buttonTextBelowColor))

                            item.source.buttonTextBelowResizeFactor?.let {
                                val origSize2: Float = v.getResources().getDimension(
                                    R.dimen.size_15
                                )
                                buttonBelow.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat() * origSize2)
                            }

                            // Type 5 shows the lower button only on the checked row, type 13
                            // always shows it, and every other type hides it.
                            h.controller?.let { controller ->
                                when (controller.type) {
                                    5 -> {
                                        val vis = item.isChecked
                                        ViewUtils.setVisibleOrGone(buttonBelow, vis)
                                    }
                                    13 -> {
                                        ViewUtils.setVisibleOrGone(buttonBelow, true)
                                    }
                                    else -> {
                                        ViewUtils.setVisibleOrGone(buttonBelow, false)
                                    }
                                }
                            }
                        }
                    }


                }
            } catch (e: Exception) {
                AppLogger.logger.e(e)
            }


            val label = h.label
            try {


                //label
                ViewUtils.setVisibleOrGone(label, false)

                // true reaches ViewUtils.setVisibleOrGone only when labelBGColor is non-blank, and that happens whether
                // or not the background is a GradientDrawable.
                item.source.labelText?.let { labelText ->
                    if (!labelText.isBlank()) {
                        label.text = item.source.labelText

                        val labelTextColor: String? = item.source.labelTextColor
                        if (labelTextColor != null && !labelTextColor.isBlank()) {
                            label.setTextColor(Color.parseColor(labelTextColor))
                        }

                        item.source.labelTextResizeFactor?.let {
                            val labelOrigSize: Float = v.getResources().getDimension(
                                R.dimen.size_11
                            )
                            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat() * labelOrigSize)
                        }

                        item.source.labelBGColor?.let { labelBGColor ->
                            if (!labelBGColor.isBlank()) {

                                // Only a GradientDrawable background is recolored; any other
                                // background keeps its own color.
                                val bgDrawable: Drawable? = label.getBackground()
                                (bgDrawable as? GradientDrawable)?.let { gd2 ->
                                    gd2.setColor(Color.parseColor(labelBGColor))
                                    ViewUtils.setVisibleOrGone(label, true)
                                }

                                ViewUtils.setVisibleOrGone(label, true)
                            }
                        }


                    }
                }
            } catch (e: Exception) {
                AppLogger.logger.e(e)
            }


            val buttonAboveText: String? = item.source.buttonTextAbove
            val buttonAbove = h.buttonAbove
            buttonAbove.text = buttonAboveText

            // Unlike the other text fields, this check uses isEmpty, so a whitespace-only string
            // still counts as text.
            val hasAboveText = buttonAboveText != null && !buttonAboveText.isEmpty()
            val checkedVis = item.isChecked
            // Shown only on the checked row; for example, a non-empty buttonTextAbove on an
            // unchecked row stays gone.
            val showAboveButton = hasAboveText && checkedVis

            ViewUtils.setVisibleOrGone(buttonAbove, showAboveButton)
        }

        // A new listener replaces the old one on every bind and captures this bind's position.
        v.setOnClickListener(View.OnClickListener { view: View ->


            val newChecked = controller!!.items.get(position)

            //clear all check statuses
            for (item in controller.items) {
                // Clearing every flag before setting one keeps at most one item checked.
                item.isChecked = false
            }

            //checked new item
            newChecked.isChecked = true
            // A full refresh rebinds every row, so both the old and the new selection restyle.
            notifyDataSetChanged()

            // The listener runs after the state changes, so getSelectedProductOrNull already returns
            // this row's id; it gets the row's position (the paywall's CallbackDispatcher kind 2).
            listener(position)
        })

    }

    /**
     * Returns the productId of the first checked item, or null when no item is checked.
     */
    fun getSelectedProductOrNull(): String? {
        val item = controller!!.items.firstOrNull { item: PurchaseItemData -> item.isChecked }
        return item?.source?.productId
    }
}
