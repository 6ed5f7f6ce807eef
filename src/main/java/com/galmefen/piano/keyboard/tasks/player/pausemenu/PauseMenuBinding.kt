/*
 * Builds the pause-menu view binding by looking up each required child view by resource ID, and
 * fails fast if any of them is absent. Lookups start at the inflated root and then descend into
 * two nested include layouts, whose own children are resolved under those include roots. The
 * results feed ModeBinding and PianistLevelBinding, which are then passed to the outer
 * FragmentBottomPauseMenuBinding. missingView is the shared failure path, so a layout that lacks
 * any listed ID throws before any binding object is built.
 */
package com.galmefen.piano.keyboard.tasks.player.pausemenu

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galmefen.piano.keyboard.databinding.FragmentBottomPauseMenuBinding
import app.ui.binding.ModeBinding
import app.ui.binding.PianistLevelBinding
import app.core.DisplayUtils

/**
 * Expects view to be the inflated root of the pause-menu layout: it is cast to FrameLayout, so any
 * other root type throws ClassCastException. Every lookup goes through the elvis operator with
 * missingView, so a null result never reaches the binding constructors.
 */
internal fun bindPauseMenu(view: View): FragmentBottomPauseMenuBinding {
  val actionRowBinding: Int = 2131361945
  val backBehindView: ImageView =
    (DisplayUtils.findChildView(view, actionRowBinding) as ImageView?) ?: missingView(view, actionRowBinding)
  val closeView: Int = 2131361947
  val closeViewSwitch: SwitchCompat =
    (DisplayUtils.findChildView(view, closeView) as SwitchCompat?) ?: missingView(view, closeView)
  val closeViewImage: Int = 2131361949
  val closeViewForeground: ImageView =
    (DisplayUtils.findChildView(view, closeViewImage) as ImageView?) ?: missingView(view, closeViewImage)
  val closeViewHitBox: Int = 2131361950
  val element: ImageView =
    (DisplayUtils.findChildView(view, closeViewHitBox) as ImageView?) ?: missingView(view, closeViewHitBox)
  val contentRecycler: Int = 2131361951
  val textView: TextView = (DisplayUtils.findChildView(view, contentRecycler) as TextView?) ?: missingView(view, contentRecycler)
  val inlineBannerView: Int = 2131361952
  val arrowView: TextView = (DisplayUtils.findChildView(view, inlineBannerView) as TextView?) ?: missingView(view, inlineBannerView)
  // The root is cast only after its direct children are found; the same layout reference is passed
  // twice to the outer binding below.
  val layout = view as FrameLayout
  val menu: Int = 2131361995
  val closedTextView: ConstraintLayout = (DisplayUtils.findChildView(view, menu) as ConstraintLayout?) ?: missingView(view, menu)
  val metronomeId: Int = 2131361996
  // This child is kept as a plain View because its own children are searched next; it is later
  // cast to ConstraintLayout to serve as ModeBinding's root.
  val include: View =
    DisplayUtils.findChildView(view, metronomeId) ?: missingView(view, metronomeId)
  val pianoPianistInclude: Int = 2131361944
  val metronomeText: TextView =
    (DisplayUtils.findChildView(include, pianoPianistInclude) as TextView?) ?: missingView(include, pianoPianistInclude)
  val pianoPianistTuner: Int = 2131361946
  val pianoMetronomeTuner: ImageView =
    (DisplayUtils.findChildView(include, pianoPianistTuner) as ImageView?) ?: missingView(include, pianoPianistTuner)
  val pianoPianistView: ConstraintLayout = include as ConstraintLayout
  val pianoPianistText: Int = 2131362208
  (DisplayUtils.findChildView(include, pianoPianistText) as TextView?) ?: missingView(include, pianoPianistText)
  val pianoAdapter: Int = 2131362652
  val metronomeRecycler: RecyclerView =
    (DisplayUtils.findChildView(include, pianoAdapter) as RecyclerView?) ?: missingView(include, pianoAdapter)
  val pauseSheetPanel: ModeBinding =
    ModeBinding(pianoPianistView, metronomeText, pianoMetronomeTuner, metronomeRecycler, 0)
  val levelInclude: Int = 2131361997
  // Second include; as with the first, its children are searched under it rather than under the
  // root, so an ID only has to be unique within this subtree.
  val cell: View =
    DisplayUtils.findChildView(view, levelInclude) ?: missingView(view, levelInclude)
  val anchorView: Int = 2131362207
  (DisplayUtils.findChildView(cell, anchorView) as TextView?) ?: missingView(cell, anchorView)
  // Uses the same ID as pianoPianistText, which works because the search is scoped to cell rather
  // than include; the result is again only checked for presence.
  val metronomeContainer: Int = 2131362208
  (DisplayUtils.findChildView(cell, metronomeContainer) as TextView?) ?: missingView(cell, metronomeContainer)
  val pianoView: ConstraintLayout = cell as ConstraintLayout
  val pianistLevelParent: Int = 2131362763
  val bannerContainer: RecyclerView =
    (DisplayUtils.findChildView(cell, pianistLevelParent) as RecyclerView?) ?: missingView(cell, pianistLevelParent)
  val contentBinding: PianistLevelBinding = PianistLevelBinding(pianoView, bannerContainer)
  return FragmentBottomPauseMenuBinding(layout, backBehindView, closeViewSwitch, closeViewForeground, element,
      textView, arrowView, layout, closedTextView, pauseSheetPanel, contentBinding)
}

/**
 * Returns Nothing, so it type-checks on the right of each elvis in bindPauseMenu. getResourceName
 * turns the numeric ID into its resource name for the message, and itself throws if the resources
 * do not know the ID.
 */
private fun missingView(root: View, @IdRes id: Int): Nothing {
  throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(id)}")
}
