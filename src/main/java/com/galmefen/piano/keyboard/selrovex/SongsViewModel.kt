/*
 * Holds songsData, a MediatorLiveData fed by selrovexManager, with both managers fetched from
 * PAApp.component during construction.
 */
package com.galmefen.piano.keyboard.selrovex

import com.galmefen.piano.keyboard.PAApp

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.course.CourseManager
import observers.SongbookChangeCallback
import app.selrovex.SelrovexManager

class SongsViewModel : ViewModel() {

    /**
     * Typed Any?, so observers must cast what they receive.
     */
    val songsData = MediatorLiveData<Any?>()

    lateinit var selrovexManager: SelrovexManager
    lateinit var repository: CourseManager

    init {
        val component = PAApp.component
        selrovexManager = component.selrovexManagerProvider.get()
        repository = component.courseViewModelProvider.get()
        // Each change from selrovexManager passes through this callback.
        val onSelrovexChanged = SongbookChangeCallback(this, 13)
        // Registered once per ViewModel. songsData follows selrovexManager only while songsData
        // itself has active observers.
        songsData.addSource(selrovexManager, onSelrovexChanged)
    }
}
