package app.selrovex

import dispatch.NavigationController
import app.iap.IapManager
import app.update2.PopupPresenter
import com.galmefen.piano.keyboard.PAApp
import javax.inject.Provider
import u5.CourseTask

/**
 * SongListModel - song list data for SongListFragment
 *
 * Contains a list of songs (List<CourseTask>) and injected dependencies:
 * SelrovexManager, NavigationController, IapManager, PopupPresenter.
 */
class SongListModel(val songs: List<CourseTask>) {

    val selrovexManager: SelrovexManager
    val navigationController: NavigationController
    val iapManager: IapManager
    val popupPresenter: PopupPresenter

    /**
     * Dependencies are resolved once per instance from the app component.
     */
    init {
        val app = PAApp.component
        val component = PAApp.component
        // Each provider must be a Provider whose get() returns the declared type, otherwise the cast
        // throws ClassCastException.
        selrovexManager = (component.selrovexManagerProvider as Provider<*>).get() as SelrovexManager
        navigationController = (component.navigationControllerProvider as Provider<*>).get() as NavigationController
        iapManager = (component.iapManagerProvider as Provider<*>).get() as IapManager
        popupPresenter = (component.popupPresenterProvider as Provider<*>).get() as PopupPresenter
    }
}
