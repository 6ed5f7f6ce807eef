/*
 * Assembles a Launcher from the application and nine collaborators, pulling each one from its own
 * provider on every get() call.
 */
package app.di

import app.course.CourseManager
import app.iap.IapManager
import javax.inject.Provider
import app.launcher.Launcher
import app.onboarding.OnBoardingManager
import app.purchase.PurchaseHolder
import app.support.AppHolder
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.usage.UsageManager

class LauncherProvider(
    val container: AppHolder,
    val dispatcher1: Provider<*>,
    val dispatcher2: Provider<*>,
    val dispatcher3: Provider<*>,
    val dispatcher4: Provider<*>,
    val dispatcher5: Provider<*>,
    val dispatcher6: Provider<*>,
    val dispatcher7: Provider<*>,
    val dispatcher8: Provider<*>,
    val dispatcher9: Provider<*>
) : Provider<Any> {
    /**
     * Providers are read in slot order and cast to a fixed type per slot. dispatcher1 to
     * dispatcher9 must yield CourseManager, PurchaseHolder, GlobalSettings, UserDefaults,
     * ParseManager, IapManager, OnBoardingManager, ConfigFile and UsageManager, and any mismatch
     * throws ClassCastException.
     */
    override fun get(): Any {
        val arg0 = dispatcher1.get() as CourseManager
        val arg1 = dispatcher2.get() as PurchaseHolder
        val arg2 = dispatcher3.get() as GlobalSettings
        val arg3 = dispatcher4.get() as UserDefaults
        val arg4 = dispatcher5.get() as ParseManager
        val arg5 = dispatcher6.get() as IapManager
        val arg6 = dispatcher7.get() as OnBoardingManager
        val arg7 = dispatcher8.get() as ConfigFile
        val arg8 = dispatcher9.get() as UsageManager
        // The application comes first, followed by the nine resolved objects in slot order.
        return Launcher(
            container.app as PAApp,
            arg0,
            arg1,
            arg2,
            arg3,
            arg4,
            arg5,
            arg6,
            arg7,
            arg8
        )
    }
}
