/*
 * Supplies either a ResourcePathResolver or a SelrovexManager. On each get() it fetches three
 * dependencies from its providers and casts them to the classes needed.
 */
package app.di

import app.course.ResourcePathResolver
import app.iap.IapManager
import javax.inject.Provider
import okhttp3.OkHttpClient
import app.network2.CacheDirectory
import app.selrovex.SelrovexManager
import app.support.AppHolder
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults

/** Builds one of two services, chosen by [kind]. */
class ServiceFactory(
    appHolder: AppHolder?,
    @JvmField val firstProvider: Provider<*>,
    @JvmField val secondProvider: Provider<*>,
    @JvmField val thirdProvider: Provider<*>,
    @JvmField val kind: Int,
) : Provider<Any> {

    /**
     * Kind 0 builds a ResourcePathResolver; any other value builds a SelrovexManager.
     */
    override fun get(): Any = when (kind) {
        0 -> {
            // All three providers are called before any cast. A provider of the wrong class
            // therefore fails with ClassCastException only after every provider has run.
            val globalSettings = firstProvider.get()
            val fileUtils = secondProvider.get()
            val httpClient = thirdProvider.get()

            ResourcePathResolver(
                globalSettings as GlobalSettings,
                fileUtils as CacheDirectory,
                httpClient as OkHttpClient,
            )
        }
        else -> {
            // The second slot means an IapManager here but a CacheDirectory for kind 0, so the
            // providers must be arranged to match kind.
            val globalSettings = firstProvider.get()
            val iapManager = secondProvider.get()
            val userDefaults = thirdProvider.get()

            SelrovexManager(
                globalSettings as GlobalSettings,
                iapManager as IapManager,
                userDefaults as UserDefaults,
            )
        }
    }
}
