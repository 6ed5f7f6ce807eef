/*
 * Builds either the BiEventCollector for kind 0 or the HomeSideMenuViewModel for any other kind,
 * from seven injected providers plus the application. The same seven slots carry different types
 * in each branch, so the wiring must supply providers in the order the chosen branch casts them. A
 * mismatch fails with ClassCastException only when get() runs, and the providers are read in slot
 * order on every call.
 */
package app.di

import analytics.BiEventCollector
import app.course.CourseManager
import app.home.drawer.HomeSideMenuViewModel
import app.iap.IapManager
import javax.inject.Provider
import app.launcher.Launcher
import app.midi.MidiInputSource
import app.selrovex.SelrovexManager
import app.support.AppHolder
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager

class FeatureManagerProvider(
    val container: AppHolder,
    val provider1: Provider<*>,
    val provider2: Provider<*>,
    val provider3: Provider<*>,
    val provider4: Provider<*>,
    val provider5: Provider<*>,
    val provider6: Provider<*>,
    val provider7: Provider<*>,
    val kind: Int
) : Provider<Any> {
    override fun get(): Any = when (kind) {
        0 -> {
            val arg0 = provider1.get() as GlobalSettings
            val arg1 = provider2.get() as UserDefaults
            val arg2 = provider3.get() as ParseManager
            val arg3 = provider4.get() as CourseManager
            val arg4 = provider5.get() as IapManager
            val arg5 = provider6.get() as ConfigFile
            val arg6 = provider7.get() as MidiInputSource
            val arg7 = BiEventCollector(
                arg0,
                container.app as PAApp,
                arg1,
                arg2,
                arg3,
                arg4,
                arg6
            )
            // The collector is created first and then handed back to ParseManager and ConfigFile
            // through setters, because ParseManager is also one of its constructor arguments.
            // ConfigFile is fetched only for this registration and is not passed to the
            // constructor, while MidiInputSource goes in as the last argument.
            arg2.setBiManager(arg7)
            arg5.setBiManager(arg7)
            arg7
        }

        else -> {
            // Here slot 3 must yield SelrovexManager, and slots 4 to 7 give IapManager,
            // ParseManager, CourseManager and Launcher, which differs from kind 0's order.
            val arg0 = provider1.get() as GlobalSettings
            val arg1 = provider2.get() as UserDefaults
            val arg2 = provider3.get() as SelrovexManager
            val arg3 = provider4.get() as IapManager
            val arg4 = provider5.get() as ParseManager
            val arg5 = provider6.get() as CourseManager
            val arg6 = provider7.get() as Launcher
            HomeSideMenuViewModel(
                arg0,
                arg1,
                container.app as PAApp,
                arg2,
                arg3,
                arg4,
                arg5,
                arg6
            )
        }
    }
}
