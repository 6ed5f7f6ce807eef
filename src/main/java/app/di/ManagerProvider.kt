/*
 * Builds either a CampaignAttributionListener or a ParseManager, and the constructor's arity picks
 * the kind: five providers give kind 0 and four give kind 1. The source field holds the fifth
 * provider for kind 0 and the AppHolder for kind 1, so the two branches read it differently.
 */
package app.di

import analytics.BiEventCollector
import javax.inject.Provider
import prefs.UserDefaultsHolder
import app.support.AppHolder
import app.voucher.VoucherService
import campaign.CampaignAttributionListener
import com.galmefen.piano.keyboard.campaign.referrals.ReferralsManager
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager

class ManagerProvider : Provider<Any> {
    val kind: Int
    val source: Any
    val provider1: Provider<*>
    val provider2: Provider<*>
    val provider3: Provider<*>
    val provider4: Provider<*>

    constructor(
        c: AppHolder,
        p1: Provider<*>,
        p2: Provider<*>,
        p3: Provider<*>,
        p4: Provider<*>
    ) {
        kind = 1
        source = c
        provider1 = p1
        provider2 = p2
        provider3 = p3
        provider4 = p4
    }

    constructor(
        c: AppHolder,
        p1: Provider<*>,
        p2: Provider<*>,
        p3: Provider<*>,
        p4: Provider<*>,
        p5: Provider<*>
    ) {
        kind = 0
        // The AppHolder is not kept here; instead source carries p5, which get() reads as the
        // ReferralsManager supplier.
        source = p5
        provider1 = p1
        provider2 = p2
        provider3 = p3
        provider4 = p4
    }

    override fun get(): Any = when (kind) {
        // Slots 1 to 4 must yield BiEventCollector, VoucherService, UserDefaults and ParseManager,
        // in that order.
        0 -> CampaignAttributionListener(
            provider1.get() as BiEventCollector,
            provider2.get() as VoucherService,
            provider3.get() as UserDefaults,
            provider4.get() as ParseManager,
            (source as Provider<*>).get() as ReferralsManager
        )

        else -> {
            // In this branch the same four slots carry UserDefaultsHolder, UserDefaults,
            // GlobalSettings and ConfigFile instead.
            val arg0 = provider1.get() as UserDefaultsHolder
            val arg1 = provider2.get() as UserDefaults
            val arg2 = provider3.get() as GlobalSettings
            val arg3 = provider4.get() as ConfigFile
            ParseManager(
                arg0,
                arg1,
                arg2,
                arg3
            )
        }
    }
}
