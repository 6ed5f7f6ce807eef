/*
 * A row holder for the lessons list that pulls its views out of a generic mode binding, whose
 * extra part must be a DonutPanelBinding. Several binding fields are cast to the view types the
 * row needs. Every view, the card width and the fade animation are fixed once in init, so adapter
 * code reads them later without further lookups.
 */
package lessons.flow

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DonutPanelBinding
import app.ui.binding.ModeBinding
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.utils.ui.donutprogress.DonutProgress
import app.core.DisplayUtils

class LessonViewHolder(binding: ModeBinding, position: Int) : RecyclerView.ViewHolder(binding.rootLayout) {
    val lessonNumberView: TextView
    val titleView: TextView
    val progressView: DonutProgress
    val connectingLine: ImageView
    val connectingLineMask: ImageView
    val iconView: ImageView
    val starLeftView: ImageView
    val starMiddleView: ImageView
    val starRightView: ImageView
    val bgForAnimView: ImageView
    val radialAnimView: ImageView
    val cardWidth: Int
    val fadeAnimation: Animation

    init {
        val moduleBinding = binding.extra
        // A plain cast, so the constructor throws ClassCastException when the extra binding, or
        // any field cast below, is of another type.
        val donutPanelBinding = moduleBinding as DonutPanelBinding

        lessonNumberView = donutPanelBinding.titleView
        titleView = binding.textView

        progressView = donutPanelBinding.donut as DonutProgress
        connectingLine = donutPanelBinding.imageOne
        connectingLineMask = donutPanelBinding.spinner
        iconView = donutPanelBinding.leftButton as ImageView

        starLeftView = donutPanelBinding.rowHolder as ImageView
        starMiddleView = donutPanelBinding.imageTwo
        starRightView = donutPanelBinding.frameTwo as ImageView

        bgForAnimView = binding.view as ImageView
        radialAnimView = donutPanelBinding.rightButton as ImageView

        val screenWidth = DisplayUtils.getScreenSize(binding.rootLayout.context).x
        // The card is 25% of the screen width on tablets and 20% elsewhere; a 1080-pixel-wide
        // phone gives 216.
        cardWidth = (screenWidth * if (DisplayUtils.isTablet(binding.rootLayout.context)) 0.25f else 0.2f).toInt()
        fadeAnimation = AnimationUtils.loadAnimation(radialAnimView.context, R.anim.gold_aura_fade)

        // These views clip their drawing to their outline, so animated or progress content stays
        // inside their background shape.
        progressView.clipToOutline = true
        iconView.clipToOutline = true
        bgForAnimView.clipToOutline = true
    }
}
