/*
 * Holds what every task item on a summary screen shares. Subclasses name the task, title and
 * resource ids, while the base takes four managers from the application component and builds three
 * transitions during construction. The scoring helpers read the task's score and the scoring
 * manager's note records, so the component must be ready before any item is created.
 */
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
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Slide

abstract class TaskItemBase(val category: Categories) {
  lateinit var soundFXManager: SoundEffectPlayer
  val remoteTextManager: PurchaseHolder
  lateinit var scoringManager: ScoringManager
  val progressManager: PopupPresenter

  // Managers are taken from the application component
  init {
    PAApp.component
    val component = PAApp.component
    // The lateinit fields are assigned here, so they are set as soon as construction ends and
    // before any helper reads them.
    soundFXManager = component.soundEffectPlayerProvider.get()
    remoteTextManager = component.purchaseHolderProvider.get()
    scoringManager = component.scoringManagerProvider.get()
    progressManager = component.popupPresenterProvider.get()
  }

  var tapCount = 0

  val successAnimation: Int = 2131886083

  val failureAnimation: Int = 2131886085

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
   * This must stay declared above the transition init block, because initializers run in order and
   * that block adds to this list. The fade and bounce share a target, so the list holds that id
   * twice.
   */
  val animatedViewIds = ArrayList<Int>()

  val fadeTransition: Fade
  val slideTransition: Slide
  val bounceTransition: ChangeBounds

  init {
    fadeTransition = Fade().apply {
      mode = 2
      duration = 100L
      addTarget(2131362193)
      animatedViewIds.add(2131362193)
    }

    bounceTransition = ChangeBounds().apply {
      duration = 200L
      addTarget(2131362193)
      animatedViewIds.add(2131362193)
    }

    slideTransition = Slide().apply {
      slideEdge = 80
      mode = 1
      duration = 200L
      interpolator = OvershootInterpolator()
      addTarget(2131362196)
      animatedViewIds.add(2131362196)
    }
  }

  fun isAcademyOrOnboarding(): Boolean {
    return category == Categories.ACADEMY || category == Categories.ONBOARDING
  }

  fun isScored(): Boolean {
    // Passes when the score is at least 1.0 or exactly -1: 1.0 and -1 pass, while 0.99 and -0.5 do
    // not.
    return task.score >= 1.0f || task.score == -1f
  }

  /**
   * Replaces the note count placeholders with the correct and missed
   * note totals of the scoring manager's records.
   */
  fun formatText(source: String): String {
    // Each total folds from zero, so with no records every placeholder becomes 0. Records with 3
    // and 5 correct and 1 missed give 8, 1 and 9.
    val correctNotes = scoringManager.scores.map(NoteScore::correctNotes).let {
      it.fold(0, Int::plus)
    }
    val missedNotes = scoringManager.scores.map(NoteScore::missedNotes).let {
      it.fold(0, Int::plus)
    }
    return source
      .replace("|FBM:CORRECT_NOTES|", correctNotes.toString())
      .replace("|FBM:MISSED_NOTES|", missedNotes.toString())
      .replace("|FBM:TOTAL_NOTES|", "${correctNotes + missedNotes}")
  }
}
