/*
 * A base fragment that, in onCreate, takes a ViewModel factory from the app component and gets
 * LessonsViewModel and SongsViewModel scoped to the host activity. Because of that scope,
 * fragments of one activity share the same instances. Subclasses call observeLessonsData after
 * onCreate to receive courseStatus values as lists, either on every change or only for the first
 * one. Errors are only logged.
 */
package com.galmefen.piano.keyboard.common

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.lifecycle.OnceObserver
import logging.AppLogger
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.lessons.LessonsViewModel
import com.galmefen.piano.keyboard.selrovex.SongsViewModel

open class CourseObserverBaseFragment(@LayoutRes layoutId: Int) : PABaseFragment(layoutId) {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var lessonsViewModel: LessonsViewModel
    lateinit var songsViewModel: SongsViewModel

    /**
     * Call from onViewCreated: the view is the observer's lifecycle owner, so a recreated view
     * does not add to the observers of the one before.
     */
    fun observeLessonsData(
        observeUntilFirstData: Boolean,
        doOnDataChange: (List<*>) -> Unit
    ) {
        // Casts each value to List<*>, so a value that is not a list throws ClassCastException.
        val observer = Observer { courseStatus: Any ->
            doOnDataChange(courseStatus as List<*>)
        }
        val liveData = lessonsViewModel.courseStatus
        if (observeUntilFirstData) {
            // Wrapper that stops observing after the first delivered value
            liveData.observe(viewLifecycleOwner, OnceObserver(observer, liveData))
        } else {
            liveData.observe(viewLifecycleOwner, observer)
        }
    }

    override fun handleError(message: String) {
        AppLogger.error(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.log(" ")

        // Must run before the ViewModelProvider calls below, which use this factory.
        viewModelFactory = PAApp.component.viewModelFactoryProvider.get()

        // ViewModel
        lessonsViewModel = activity?.let {
            // Keyed to the activity, so every fragment of the same activity gets this same
            // instance.
            ViewModelProvider(it, viewModelFactory)[LessonsViewModel::class.java]
        } ?: throw Exception("Invalid Activity")
        songsViewModel = activity?.let {
            ViewModelProvider(it, viewModelFactory)[SongsViewModel::class.java]
        } ?: throw Exception("Invalid Activity")
    }
}
