/*
 * Builds one of three managers from three provider slots. The container field holds either the
 * AppHolder or a fourth provider, depending on which constructor ran. Kind and constructor must
 * agree: kind 0 casts container to AppHolder, while the CourseManager branch casts it to a
 * Provider.
 */
package app.di

import app.course.CourseManager
import app.iap.IapManager
import javax.inject.Provider
import app.selrovex.SelrovexManager
import app.support.AppHolder
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.campaign.referrals.ReferralsManager
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager

/**
 * kind 0 builds IapManager, kind 1 builds ReferralsManager, and kind 2 or above builds
 * CourseManager. The parent-provider constructor forces kind 2 and stores that parent in
 * container.
 */
class ManagerFactoryProvider : Provider<Any> {
    /**
     * This is fixed at construction, and the constructor that takes a parent provider always sets
     * it to 2.
     */
    val kind: Int
    /**
     * It is typed Any because it holds an AppHolder from the first constructor or a parent
     * Provider from the second.
     */
    val container: Any
    val dispatcher1: Provider<*>
    val dispatcher2: Provider<*>
    val dispatcher3: Provider<*>

    constructor(
        container: AppHolder,
        dispatcher1: Provider<*>,
        dispatcher2: Provider<*>,
        dispatcher3: Provider<*>,
        kind: Int
    ) {
        this.kind = kind
        this.container = container
        this.dispatcher1 = dispatcher1
        this.dispatcher2 = dispatcher2
        this.dispatcher3 = dispatcher3
    }

    constructor(
        container: AppHolder,
        dispatcher1: Provider<*>,
        dispatcher2: Provider<*>,
        dispatcher3: Provider<*>,
        parent: Provider<*>
    ) {
        kind = 2
        this.container = parent
        this.dispatcher1 = dispatcher1
        this.dispatcher2 = dispatcher2
        this.dispatcher3 = dispatcher3
    }

    override fun get(): Any = when (kind) {
        0 -> {
            val appSettings = dispatcher1.get() as GlobalSettings
            val userDefaults = dispatcher2.get() as UserDefaults
            val parseManager = dispatcher3.get() as ParseManager
            // userDefaults is read from slot 2 but passed last, after parseManager from slot 3.
            IapManager(
                (container as AppHolder).app as PAApp,
                appSettings,
                parseManager,
                userDefaults
            )
        }

        // Here the slots must yield GlobalSettings, ParseManager and IapManager, an order that
        // differs from the other branches.
        1 -> ReferralsManager(
            dispatcher1.get() as GlobalSettings,
            dispatcher2.get() as ParseManager,
            dispatcher3.get() as IapManager
        )

        else -> {
            val appSettings = dispatcher1.get() as GlobalSettings
            val repository = dispatcher2.get() as ParseManager
            val selrovexManager = dispatcher3.get() as SelrovexManager
            // UserDefaults comes from the parent provider stored in container, so this branch
            // needs the second constructor; an AppHolder in that field fails the cast.
            val userDefaults = (container as Provider<*>).get() as UserDefaults
            CourseManager(
                appSettings,
                repository,
                selrovexManager,
                userDefaults
            )
        }
    }
}
