/*
 * Builds one of five settings-related objects by kind, using a single provider plus a container
 * that is either the AppHolder or a second provider. The three-argument constructor takes an
 * explicit kind, while the two-provider constructor fixes kind 4 for SongsViewModel.
 */
package app.di

import app.course.CourseManager
import javax.inject.Provider
import app.midi.MidiInputSource
import app.selrovex.SelrovexManager
import app.support.AppHolder
import app.update.AppUpdateController
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.selrovex.SongsViewModel

class SettingsProvider : Provider<Any> {
    val kind: Int
    /**
     * Holds an AppHolder for kinds 0 to 2 and a Provider of CourseManager for kind 4 and above.
     */
    val container: Any
    val provider: Provider<*>

    constructor(c: AppHolder, p: Provider<*>, k: Int) {
        kind = k
        container = c
        provider = p
    }

    /**
     * Argument order matters here: p must supply SelrovexManager and c must supply CourseManager.
     */
    constructor(p: Provider<*>, c: Provider<*>) {
        kind = 4
        provider = p
        container = c
    }

    override fun get(): Any = when (kind) {
        0 -> {
            val defaults = provider.get() as UserDefaults
            ConfigFile(
                (container as AppHolder).app as PAApp,
                defaults
            )
        }

        1 -> {
            val settings = provider.get() as GlobalSettings
            AppUpdateController(
                settings,
                (container as AppHolder).app as PAApp
            )
        }

        2 -> {
            val defaults = provider.get() as UserDefaults
            MidiInputSource(
                (container as AppHolder).app as PAApp,
                defaults
            )
        }

        // Kind 3 is the only kind from the first constructor that never reads container.
        3 -> UserDefaults(provider.get() as GlobalSettings)

        else -> {
            // SongsViewModel is created empty and its two properties are set afterwards. Any kind
            // of 4 or more reaches this branch, including one passed to the first constructor, and
            // it needs container to be a Provider.
            val v = SongsViewModel()
            v.selrovexManager = provider.get() as SelrovexManager
            v.repository = (container as Provider<*>).get() as CourseManager
            v
        }
    }
}
