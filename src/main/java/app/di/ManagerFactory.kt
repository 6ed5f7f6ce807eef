/*
 * Builds a PopupPresenter, VoucherService or UsageManager on each get(), chosen by kind. It pulls
 * each dependency from the stored providers and casts it to the class the constructor expects. The
 * six-provider constructor takes kind from the caller and keeps the sixth provider in extra. The
 * five-provider constructor fixes kind at 2 and keeps the app holder in extra instead. What each
 * provider slot must supply depends on kind, so the same slot holds different dependencies across
 * branches.
 */
package app.di

import analytics.BiEventCollector
import app.course.CourseManager
import app.iap.IapManager
import javax.inject.Provider
import okhttp3.OkHttpClient
import app.selrovex.SelrovexManager
import app.support.AppHolder
import app.update2.PopupPresenter
import app.voucher.VoucherService
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.usage.UsageManager

/**
 * Builds one of three managers, chosen by [kind]. For kinds 0 and 1 [extra] is the sixth
 * provider; for kind 2 it holds the app holder.
 */
class ManagerFactory : Provider<Any> {
    @JvmField val kind: Int
    /**
     * Typed as Any? because it holds a Provider or an AppHolder, depending on the constructor.
     * Only kinds 0 and 1 cast it to Provider.
     */
    @JvmField val extra: Any?
    @JvmField val firstProvider: Provider<*>
    @JvmField val secondProvider: Provider<*>
    @JvmField val thirdProvider: Provider<*>
    @JvmField val fourthProvider: Provider<*>
    @JvmField val fifthProvider: Provider<*>

    constructor(
        appHolder: AppHolder?,
        firstProvider: Provider<*>,
        secondProvider: Provider<*>,
        thirdProvider: Provider<*>,
        fourthProvider: Provider<*>,
        fifthProvider: Provider<*>,
        sixthProvider: Provider<*>,
        kind: Int,
    ) {
        this.kind = kind
        this.firstProvider = firstProvider
        this.secondProvider = secondProvider
        this.thirdProvider = thirdProvider
        this.fourthProvider = fourthProvider
        this.fifthProvider = fifthProvider
        this.extra = sixthProvider
    }

    /**
     * Every call asks the providers again. A provider that supplies the wrong class fails with
     * ClassCastException at its cast, after the providers before it in that branch have already
     * been called.
     */
    override fun get(): Any = when (kind) {
        0 -> {
            val courseManager = firstProvider.get() as CourseManager
            val globalSettings = secondProvider.get() as GlobalSettings
            val userDefaults = thirdProvider.get() as UserDefaults
            val parseManager = fourthProvider.get() as ParseManager
            val usageManager = fifthProvider.get() as UsageManager
            val selrovexManager = (extra as Provider<*>).get() as SelrovexManager

            PopupPresenter(
                courseManager,
                globalSettings,
                userDefaults,
                parseManager,
                usageManager,
                selrovexManager,
            )
        }
        // The slot order differs from kind 0: the first provider must give an OkHttpClient and the
        // sixth an IapManager.
        1 -> {
            val okHttpClient = firstProvider.get() as OkHttpClient
            val globalSettings = secondProvider.get() as GlobalSettings
            val parseManager = thirdProvider.get() as ParseManager
            val biManager = fourthProvider.get() as BiEventCollector
            val userDefaults = fifthProvider.get() as UserDefaults
            val iapManager = (extra as Provider<*>).get() as IapManager

            VoucherService(
                okHttpClient,
                globalSettings,
                parseManager,
                biManager,
                userDefaults,
                iapManager,
            )
        }
        else -> {
            // Any kind other than 0 or 1 lands here, including such kinds passed to the
            // six-provider constructor. This branch does not read extra, so five providers
            // suffice.
            val globalSettings = firstProvider.get() as GlobalSettings
            val userDefaults = secondProvider.get() as UserDefaults
            val parseManager = thirdProvider.get() as ParseManager
            val iapManager = fourthProvider.get() as IapManager
            val biManager = fifthProvider.get() as BiEventCollector

            UsageManager(
                globalSettings,
                userDefaults,
                parseManager,
                iapManager,
                biManager,
            )
        }
    }

    constructor(
        appHolder: AppHolder?,
        firstProvider: Provider<*>,
        secondProvider: Provider<*>,
        thirdProvider: Provider<*>,
        fourthProvider: Provider<*>,
        fifthProvider: Provider<*>,
    ) {
        this.kind = 2
        this.extra = appHolder
        this.firstProvider = firstProvider
        this.secondProvider = secondProvider
        this.thirdProvider = thirdProvider
        this.fourthProvider = fourthProvider
        this.fifthProvider = fifthProvider
    }
}
