/*
 * Maps a numeric layout type to the Android resource ids used to style a purchase row: selected
 * and unselected colors, corner radius, row layout and base text size. It also carries the product
 * list. StyleItemAdapter builds one instance and reads these ids whenever it inflates or binds a
 * row. All values are fixed at construction.
 */
package app.iap

import com.galmefen.piano.keyboard.R

/**
 * items is the caller's ArrayList, not a copy, so the adapter and the caller share the same
 * PurchaseItemData objects and their isChecked flags.
 */
class ItemLayout(val type: Int, val items: ArrayList<PurchaseItemData>) {

    val selectedColorRes: Int
    val unselectedColorRes: Int
    val cornerRadiusRes: Int
    /**
     * StyleItemAdapter.onCreateViewHolder compares this id to choose how to inflate the row.
     */
    val layoutRes: Int
    /**
     * A product's mainTextResizeFactor multiplies this base dimension; for example, a factor of
     * 1.5 gives text 1.5 times its size.
     */
    val mainTextSizeRes: Int


    // Layout type 13 has its own resources; every other type uses the defaults
    init {
        when (type) {
            13 -> {
                selectedColorRes = R.color.white
                unselectedColorRes = R.color.inapp_light_unselected_background
                cornerRadiusRes = R.dimen.iap_item_corner_radius_xxl
                layoutRes = R.layout.li_thank_you_list_item_2
                mainTextSizeRes = R.dimen.size_18_5
            }
            5 -> {
                selectedColorRes = R.color.iap_item_selected_background
                unselectedColorRes = R.color.iap_item_unselected_background
                cornerRadiusRes = R.dimen.iap_item_corner_radius
                layoutRes = R.layout.fixed_height
                mainTextSizeRes = R.dimen.size_26
            }
            else -> {
                selectedColorRes = R.color.iap_item_selected_background
                unselectedColorRes = R.color.iap_item_unselected_background
                cornerRadiusRes = R.dimen.iap_item_corner_radius
                layoutRes = R.layout.fixed_height
                mainTextSizeRes = R.dimen.size_26
            }
        }
    }
}
