/*
 * Whatever list arrives and whatever kind it was built with, this callback logs the change and has
 * the fragment rebuild its content through setupContent.
 */
package app.dispatch2

import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import logging.AppLogger

class TaskSummaryObserver(val fragment: TaskSummaryFragment, val kind: Int) : (List<*>) -> Unit {
  override fun invoke(value: List<*>) {
    when (kind) {
      0 -> {
          TaskSummaryFragment.Companion
          AppLogger.debug("onChanged")
          fragment.setupContent()
        }
      else -> {
          TaskSummaryFragment.Companion
          AppLogger.debug("onChanged")
          fragment.setupContent()
        }
    }
  }
}
