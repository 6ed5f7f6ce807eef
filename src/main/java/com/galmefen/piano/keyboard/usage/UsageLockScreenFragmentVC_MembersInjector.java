/*
 * Dagger members injector that fills a UsageLockScreenFragmentVC's usage manager and IAP manager
 * fields from two providers.
 */
package com.galmefen.piano.keyboard.usage;

import app.iap.IapManager;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class UsageLockScreenFragmentVC_MembersInjector implements MembersInjector {

    private final Provider iapManagerProvider;

    private final Provider usageManagerProvider;

    /**
     * The first provider must supply the UsageManager and the second the IapManager. A swap makes
     * the casts in injectMembers throw ClassCastException.
     */
    private UsageLockScreenFragmentVC_MembersInjector(Provider provider, Provider provider2) {
        this.usageManagerProvider = provider;
        this.iapManagerProvider = provider2;
    }

    public static MembersInjector create(Provider provider, Provider provider2) {
        return new UsageLockScreenFragmentVC_MembersInjector(provider, provider2);
    }

    /**
     * The static setters let a single field be assigned without building an injector.
     */
    public static void injectIapManager(UsageLockScreenFragmentVC usageLockScreenFragmentVC, IapManager iapManager) {
        usageLockScreenFragmentVC.iapManager = iapManager;
    }

    public static void injectUsageManager(UsageLockScreenFragmentVC usageLockScreenFragmentVC, UsageManager usageManager) {
        usageLockScreenFragmentVC.usageManager = usageManager;
    }

    /**
     * Any object other than a UsageLockScreenFragmentVC makes the cast throw ClassCastException.
     */
    public void injectMembers(Object obj) {
        injectMembers((UsageLockScreenFragmentVC) obj);
    }

    public void injectMembers(UsageLockScreenFragmentVC usageLockScreenFragmentVC) {
        // Each injection calls get on both providers, so the providers' scoping decides whether
        // fragments share instances.
        injectUsageManager(usageLockScreenFragmentVC, (UsageManager) this.usageManagerProvider.get());
        injectIapManager(usageLockScreenFragmentVC, (IapManager) this.iapManagerProvider.get());
    }
}
