package com.galmefen.piano.keyboard.lessons

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import course.CourseManager
import motion.ServiceLocator

class LessonsViewModel : ViewModel() {
    val courseStatus = MediatorLiveData<Any>()
    lateinit var courseManager: CourseManager

    init {
        courseManager = ServiceLocator.component().courseManager.get()
        // Every course manager change is forwarded to courseStatus while courseStatus has active
        // observers.
        courseStatus.addSource(courseManager, ::onCourseStatusChanged)
    }

    private fun onCourseStatusChanged(status: Any?) {
        courseStatus.value = status
    }
}
