package app.dispatch2

import android.view.animation.OvershootInterpolator
import app.audio.SoundEffectPlayer
import app.purchase.PurchaseHolder
import app.scoring.NoteScore
import app.scoring.ScoringManager
import app.update2.PopupPresenter
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import y0.U_2
import y0.h_2
import y0.x_2

/**
 * Base for list items. Subclasses supply the task, the title and the drawable IDs.
 */
abstract class TaskItemBase(val category: Categories) {
  lateinit var soundFXManager: SoundEffectPlayer
  val settingsManager: PurchaseHolder
  lateinit var scoringManager: ScoringManager
  val progressManager: PopupPresenter

  // Managers are taken from the application component
  init {
    PAApp.component
    val component = PAApp.component
    soundFXManager = component.soundFXManagerProvider.get()
    settingsManager = component.settingsManagerProvider.get()
    scoringManager = component.scoringManagerProvider.get()
    progressManager = component.progressManagerProvider.get()
  }

  /**
   * StarAnimationRunnable increments this. From the third star on, the bonus sound plays.
   */
  var tapCount = 0

  val titleResId: Int = 2131886083

  val descriptionResId: Int = 2131886085

  abstract val iconResId: Int

  abstract val backgroundResId: Int

  abstract val starIconResId: Int

  abstract val badgeResId: Int

  abstract val dotResId: Int

  abstract val lockResId: Int

  abstract val arrowResId: Int

  abstract val task: Task
  abstract val title: String

  /**
   * Collects the transition targets. The same ID is added by both fade and bounce, so it appears
   * twice.
   */
  val animatedViewIds = ArrayList<Int>()

  val fadeTransition: x_2
  val slideTransition: U_2
  val bounceTransition: h_2

  /**
   * Kotlin runs initializers in the order they are written. animatedViewIds must stay declared
   * above this block, or it is still null here.
   */
  init {
    fadeTransition = x_2().apply {
      Z(2)
      c = 100L
      e_3.add(2131362193)
      animatedViewIds.add(2131362193)
    }

    bounceTransition = h_2().apply {
      c = 200L
      e_3.add(2131362193)
      animatedViewIds.add(2131362193)
    }

    slideTransition = U_2().apply {
      a0(80)
      Z(1)
      c = 200L
      d = OvershootInterpolator()
      e_3.add(2131362196)
      animatedViewIds.add(2131362196)
    }
  }

  fun isAcademyOrOnboarding(): Boolean {
    return category == Categories.ACADEMY || category == Categories.ONBOARDING
  }

  /**
   * -1 is accepted as its own case. A score between 0 and 1, such as 0.5, is not scored.
   */
  fun isScored(): Boolean {
    return task.score >= 1.0f || task.score == -1f
  }

  /**
   * Replaces the note count placeholders with the correct and missed
   * note totals of the scoring manager's records.
   */
  fun fillNoteCounts(source: String): String {
    // Totals cover every record, and an empty list gives 0.
    val correctNotes = scoringManager.scores.map(NoteScore::correctNotes).let {
      it.fold(0, Int::plus)
    }
    val missedNotes = scoringManager.scores.map(NoteScore::missedNotes).let {
      it.fold(0, Int::plus)
    }
    // With 7 correct and 3 missed notes, "|FBM:TOTAL_NOTES|" becomes "10". Text without these
    // markers comes back unchanged.
    return source
      .replace("|FBM:CORRECT_NOTES|", correctNotes.toString())
      .replace("|FBM:MISSED_NOTES|", missedNotes.toString())
      .replace("|FBM:TOTAL_NOTES|", "${correctNotes + missedNotes}")
  }
}
