/*
 * Re-applies the fragment's scroll transition with the held lesson state on every scroll callback,
 * whatever the scroll distance.
 */
package app.lesson.ui

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galmefen.piano.keyboard.lesson.LessonFragment

class LessonScrollListener(
    val fragment: LessonFragment,
    val state: LessonState,
    layout: ConstraintLayout
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fragment.applyScrollTransition(state)
    }
}
