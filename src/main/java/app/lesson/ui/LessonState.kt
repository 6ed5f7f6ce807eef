/*
 * Bundles a lesson with the app-wide services its screen uses, taking each one from the
 * application component's providers when the state is built.
 */
package app.lesson.ui

import com.galmefen.piano.keyboard.PAApp

import analytics.BiEventCollector
import app.audio.SoundEffectPlayer
import app.course.CourseManager
import app.iap.IapManager
import app.update2.PopupPresenter
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.Lesson

class LessonState(val lesson: Lesson) {
    val courseManager: CourseManager
    val popupPresenter: PopupPresenter
    val settings: GlobalSettings
    val iapManager: IapManager
    val soundFXManager: SoundEffectPlayer
    val progressStore: BiEventCollector
    val title: String?
    val number: Int

    /**
     * PAApp.component must already be set when this runs; title and number are copied once from
     * the lesson, so later changes to the lesson are not reflected here.
     */
    init {
        val serviceComponent = PAApp.component

        this.courseManager = serviceComponent.courseManagerProvider.get()
        this.popupPresenter = serviceComponent.popupPresenterProvider.get()
        this.settings = serviceComponent.globalSettingsProvider.get()
        this.iapManager = serviceComponent.iapManagerProvider.get()
        this.soundFXManager = serviceComponent.soundFXManagerProvider.get()
        this.progressStore = serviceComponent.progressStoreProvider.get()

        this.title = lesson.title
        this.number = lesson.number
    }
}
