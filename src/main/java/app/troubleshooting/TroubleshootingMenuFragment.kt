/*
 * Handles taps on troubleshooting options. The chosen index is written to the tapped item and to
 * the matching entry in the controller's list. The controller's flag is then recomputed against
 * its saved snapshot, and the close button switches between its image and its text. Looked-up
 * views are cached by id until the view is destroyed.
 */
package app.troubleshooting

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.troubleshooting.TroubleshootMenuItem
import com.galmefen.piano.keyboard.troubleshooting.TroubleshootingMenuFragmentVC
import common.util.ViewUtils

class TroubleshootingMenuFragment: Fragment() {

    private val optionViews by lazy { hashMapOf<Int, View>() }
    var menuViewController: TroubleshootingMenuFragmentVC? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the cache is emptied and refilled
        // from the next view.
        optionViews.clear()
    }

    fun onItemClicked(item: TroubleshootMenuItem, clickedItem: Int) {
        // Does nothing until a controller is attached.
        val vc = menuViewController ?: return
        val toUpdate = vc.items.find { it.itemType == item.itemType }

        item.selectedOptionIndex = clickedItem
        toUpdate?.selectedOptionIndex = clickedItem

        vc.allOptionsSaved = vc.items.any {
            vc.savedOptions[it.itemType] != it.selectedOptionIndex
        }

        // Change accept button
        val overlayCloseBtn = optionViews.getOrPut(R.id.overlay_fragment_close_btn) {
            // This needs the fragment's view, so it must run while the view exists.
            view!!.findViewById(R.id.overlay_fragment_close_btn)
        } as ConstraintLayout

        val overlayCloseBtnImage: ImageView = overlayCloseBtn.findViewById(R.id.overlay_fragment_close_btn_image)
        ViewUtils.setVisibleOrGone(overlayCloseBtnImage, !vc.allOptionsSaved)

        val overlayCloseBtnText: TextView = overlayCloseBtn.findViewById(R.id.overlay_fragment_close_btn_text)
        ViewUtils.setVisibleOrGone(overlayCloseBtnText, vc.allOptionsSaved)
    }
}
