/*
 * Fills the side menu profile header with the current lesson: after the layout is inflated,
 * observeLessons passes the lesson list to initViews. initViews sets the level title from the
 * lesson at the course's current index and sets both progress bar values from the course. It lives
 * in the companion object, so it takes the fragment and the view as explicit parameters.
 */
package com.galmefen.piano.keyboard.lessons.drawer.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.CourseObserverBaseFragment
import com.galmefen.piano.keyboard.course.model.Lesson

class SideMenuProfileFragment : CourseObserverBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_home_side_menu_profile,
            container,
            false
        ).apply {
            // The inflated root is passed in directly because the fragment's view property is not
            // yet set while onCreateView runs.
            observeLessons { initViews(this@SideMenuProfileFragment, it, this) }
        }
    }

    companion object {
        private fun initViews(
            fragment: SideMenuProfileFragment,
            list: List<Lesson>,
            view: View
        ) {
            val currentLessonIndex = fragment.course().currentLessonIndex()
            val levelTitle = view.findViewById<TextView>(R.id.fragment_side_menu_profile_level_title)
            // currentLessonIndex must be inside the list's bounds, or this throws
            // IndexOutOfBoundsException; an empty list always throws.
            val currentLesson = list[currentLessonIndex]
            val currentLessonNumber = currentLesson.number()
            levelTitle.apply {
                // For example, a levelName of "Beginner" and lesson number 3 produce "Beginner -
                // Lesson 3".
                text = "${currentLesson.levelName()} - Lesson $currentLessonNumber"
            }
            view
                .findViewById<ProgressBar>(R.id.fragment_side_menu_profile_lessons_progress)
                .apply {
                    progress = fragment.course().progress()
                    secondaryProgress = fragment.course().secondaryProgress()
                }
        }
    }
}
