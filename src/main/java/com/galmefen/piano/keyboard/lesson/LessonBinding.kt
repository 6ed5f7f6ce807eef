/*
 * Function object that binds an inflated lesson view to its generated FragmentLessonBinding.
 */
package com.galmefen.piano.keyboard.lesson

import android.view.View
import app.ui.binding.FragmentLessonBinding

object LessonBinding : (View) -> FragmentLessonBinding {
    override fun invoke(view: View) = FragmentLessonBinding.bind(view)
}
