package app.di

import app.course.CourseViewModel
import dispatch.NavigationController
import app.iap.IapManager
import app.inject.Provider
import app.selrovex.SelrovexManager
import app.support.AppHolder
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.usage.UsageManager

/**
 * The AppHolder is a plain constructor parameter, so only the seven providers are kept, and
 * NavigationController gets no application reference.
 */
class ServiceBundleProvider(
    container: AppHolder,
    val dispatcher1: Provider<*>,
    val dispatcher2: Provider<*>,
    val dispatcher3: Provider<*>,
    val dispatcher4: Provider<*>,
    val dispatcher5: Provider<*>,
    val dispatcher6: Provider<*>,
    val dispatcher7: Provider<*>
) : Provider<Any> {
    /**
     * Each call resolves the seven slots in order and builds a new NavigationController. Slot
     * order must match these casts.
     */
    override fun get(): Any {
        val arg0 = dispatcher1.get() as UserDefaults
        val arg1 = dispatcher2.get() as GlobalSettings
        val arg2 = dispatcher3.get() as IapManager
        val arg3 = dispatcher4.get() as ParseManager
        val arg4 = dispatcher5.get() as CourseViewModel
        val arg5 = dispatcher6.get() as SelrovexManager
        val arg6 = dispatcher7.get() as UsageManager
        return NavigationController(
            arg0,
            arg1,
            arg2,
            arg3,
            arg4,
            arg5,
            arg6
        )
    }
}
