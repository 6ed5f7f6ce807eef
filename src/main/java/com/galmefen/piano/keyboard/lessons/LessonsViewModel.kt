/*
 * Forwards every value emitted by the shared CourseManager into courseStatus, a MediatorLiveData;
 * as a MediatorLiveData source it is only observed while courseStatus itself has active observers.
 */
package com.galmefen.piano.keyboard.lessons

import com.galmefen.piano.keyboard.PAApp

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.course.CourseManager

class LessonsViewModel : ViewModel() {
    val courseStatus = MediatorLiveData<Any>()
    lateinit var courseManager: CourseManager

    init {
        courseManager = PAApp.component.courseManager.get()
        courseStatus.addSource(courseManager, ::onCourseStatusChanged)
    }

    private fun onCourseStatusChanged(status: Any?) {
        courseStatus.value = status
    }
}
