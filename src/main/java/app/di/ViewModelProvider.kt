/*
 * Turns a single upstream provider into one of seven objects selected by kind. Three are managers
 * built through their constructors, and four are view models created empty and then filled through
 * a property. Both constructors behave the same, because the secondary one discards its AppHolder.
 */
package app.di

import app.course.CourseManager
import app.home.drawer.HomeSideMenuViewModel
import app.iap.IapManager
import javax.inject.Provider
import app.onboarding.OnBoardingManager
import prefs.UserDefaultsHolder
import app.purchase.PurchaseHolder
import app.support.AppHolder
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.home.drawer.DrawerViewModel
import com.galmefen.piano.keyboard.iap.IapViewModel
import com.galmefen.piano.keyboard.lessons.LessonsViewModel
import com.galmefen.piano.keyboard.login.LoginViewModel
import com.galmefen.piano.keyboard.parse.ParseManager

class ViewModelProvider(
    val provider: Provider<*>,
    val kind: Int
) : Provider<Any> {

    /**
     * Delegates to the primary constructor and keeps no reference to container.
     */
    constructor(container: AppHolder, provider: Provider<*>, kind: Int) : this(provider, kind)

    /**
     * One provider slot serves every kind, so its type must match the kind. It yields UserDefaults
     * for 0, GlobalSettings for 1 and 2, HomeSideMenuViewModel for 3, IapManager for 4,
     * CourseManager for 5, and ParseManager for anything higher.
     */
    override fun get(): Any = when (kind) {
        0 -> UserDefaultsHolder(provider.get() as UserDefaults)
        1 -> OnBoardingManager(provider.get() as GlobalSettings)
        2 -> PurchaseHolder(provider.get() as GlobalSettings)
        // apply sets the property on the newly created view model and returns that same instance
        // from get().
        3 -> DrawerViewModel().apply {
            this.sideMenuFragmentVC = provider.get() as HomeSideMenuViewModel
        }
        4 -> IapViewModel().apply {
            this.iapManager = provider.get() as IapManager
        }
        5 -> LessonsViewModel().apply {
            this.courseManager = provider.get() as CourseManager
        }
        else -> LoginViewModel().apply {
            this.parseManager = provider.get() as ParseManager
        }
    }
}
