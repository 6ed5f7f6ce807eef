/*
 * Builds, on first access, the objects behind NoteView's lazy properties, chosen by kind. Kinds 0
 * and 1 return null for views that don't use that hint, so each view gets at most one working hint
 * animator. The bubble animator fades the shine it installs into bg's layer 0. The note-head
 * animator cross-fades layer 1's tint between the normal and late-hit colors, and only reads bg
 * when frames run.
 */
package app.staff

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.drawable.LayerDrawable
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.staff.ChordState

/**
 * Lazy initializers of a [NoteView]: 0 builds the bubble hint animation, 1 the note hint animation,
 * anything else the top layer drawable of a hit note.
 */
class NoteViewInitializer(private val view: NoteView, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val view = this.view
        when (kind) {
            0 -> {
                // Kind 0 needs bg's layer 0 to already be a LayerDrawable, which setNote's sign
                // layer provides.
                return if (view.useNoteHead || view.compact) {
                    null
                } else {
                    val normal = view.context.getDrawable(R.drawable.ic_shine)
                    val layers = view.bg
                    val bar = layers.getDrawable(0) as LayerDrawable
                    if (normal != null) {
                        normal.alpha = 0
                        bar.setDrawable(1, normal)
                    }
                    // The alpha rises 0 to 255 over 500 ms, then reverses, looping forever, so one
                    // full pulse takes a second.
                    ValueAnimator.ofInt(0, 255).apply {
                        duration = 500
                        repeatMode = ValueAnimator.REVERSE
                        repeatCount = ValueAnimator.INFINITE
                        addUpdateListener {
                            bar.getDrawable(1)?.alpha = it.animatedValue as Int
                        }
                    }
                }
            }
            1 -> {
                return if (!view.useNoteHead && !view.compact) {
                    null
                } else {
                    val useAltSignColor = view.hasAlterSign && !view.useNoteHead && !view.compact
                    val hitColor = view.buildTintList(useAltSignColor).getColorForState(ChordState.LATE_HIT.value, 0)
                    val normalColor = view.buildTintList(useAltSignColor).getColorForState(ChordState.NORMAL.value, 0)
                    ValueAnimator
                        .ofObject(ArgbEvaluator(), normalColor, hitColor).apply {
                            duration = 500
                            repeatMode = ValueAnimator.REVERSE
                            repeatCount = ValueAnimator.INFINITE
                            addUpdateListener {
                                view.bg
                                    .getDrawable(1)
                                    .setTint(it.animatedValue as Int)
                                // Compact views tint layer 0 together with the hint.
                                if (view.compact) {
                                    view.bg
                                        .getDrawable(0)
                                        .setTint(it.animatedValue as Int)
                                }
                            }
                        }.apply {
                            // Cancelling a fresh animator leaves it idle until startHintAnimation
                            // starts it.
                            cancel()
                        }
                }
            }
            else -> return NoteView.createTopLayerDrawable(view)
        }
    }
}
