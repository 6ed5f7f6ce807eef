package app.course

import android.graphics.Point
import app.core.DisplayUtils
import app.support.AppHolder
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.GlobalSettings

/**
 * Resolves its parts from the app component when constructed, so the component must exist before a
 * CourseManager is built.
 */
class CourseComponents {

    val courseStore: ResourcePathResolver
    val courseSettings: MusicEventReader
    val screenSize: Point?

    init {
        val component = PAApp.component
        courseStore = component.resourcePathResolverProvider.get() as ResourcePathResolver
        courseSettings = MusicEventReader(component.settingsProvider.get() as GlobalSettings)
        screenSize = DisplayUtils.getScreenSize(
            (PAApp.component.appHolder as AppHolder).app as PAApp
        )
    }
}
