/*
 * Reveals one star when run: it sets the star image at the given index, starts the shared
 * animation on that view, and plays a sound chosen by the fragment's running tap count.
 */
package app.dispatch2

import android.view.animation.Animation
import android.widget.ImageView
import app.audio.SoundEffectPlayer.Sound
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import kotlin.jvm.internal.Ref

class StarAnimationRunnable(
  val imageViews: List<ImageView>,
  val index: Int,
  val starResIds: List<Int>,
  val animationRef: Ref.ObjectRef<Animation>,
  val fragment: TaskSummaryFragment) : Runnable {

  override fun run() {
    TaskSummaryFragment.Companion

    with(imageViews[index]) {
      setImageResource(starResIds[index])
      startAnimation(animationRef.element)
    }

    fragment.vc.run {
      // The count lives on the fragment's vc, so it carries across runs: counts 1 and 2 play
      // STAR_POINT, and 3 onward play STAR_BONUS_POINT.
      tapCount += 1
      soundFXManager.play(when {
        tapCount > 2 -> Sound.STAR_BONUS_POINT
        else -> Sound.STAR_POINT
      })
    }
  }
}
