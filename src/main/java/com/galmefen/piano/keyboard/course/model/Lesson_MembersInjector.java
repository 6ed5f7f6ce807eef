/*
 * Fills four manager and settings fields on a Lesson from Providers: create stores the providers,
 * and injectMembers fetches one value from each and assigns it through the matching static setter.
 * The setters write the fields directly, so they can also be used alone, for example to give a
 * Lesson a chosen UsageManager without any provider.
 */
package com.galmefen.piano.keyboard.course.model;

import app.iap.IapManager;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.galmefen.piano.keyboard.config.GlobalSettings;
import com.galmefen.piano.keyboard.parse.ParseManager;
import com.galmefen.piano.keyboard.usage.UsageManager;

public final class Lesson_MembersInjector implements MembersInjector {
    private final Provider globalSettingsProvider;
    private final Provider iapManagerProvider;
    private final Provider parseManagerProvider;
    private final Provider usageManagerProvider;

    /**
     * The argument order is parseManager, globalSettings, iapManager, usageManager. All four share
     * type Provider, so a swapped argument compiles and only fails with ClassCastException during
     * injection.
     */
    private Lesson_MembersInjector(Provider provider, Provider provider2, Provider provider3, Provider provider4) {
        this.parseManagerProvider = provider;
        this.globalSettingsProvider = provider2;
        this.iapManagerProvider = provider3;
        this.usageManagerProvider = provider4;
    }

    public static MembersInjector create(Provider provider, Provider provider2, Provider provider3, Provider provider4) {
        return new Lesson_MembersInjector(provider, provider2, provider3, provider4);
    }

    /**
     * Casts its argument to Lesson, so passing any other type throws ClassCastException before any
     * field is set.
     */
    public void injectMembers(Object o) {
        injectMembers((Lesson) o);
    }

    /**
     * Fields are set in a fixed order, parse manager first and usage manager last; if a provider's
     * get throws, the fields after it stay as they were while the earlier ones keep their new
     * values.
     */
    public void injectMembers(Lesson lesson) {
        injectParseManager(lesson, (ParseManager) this.parseManagerProvider.get());
        injectGlobalSettings(lesson, (GlobalSettings) this.globalSettingsProvider.get());
        injectIapManager(lesson, (IapManager) this.iapManagerProvider.get());
        injectUsageManager(lesson, (UsageManager) this.usageManagerProvider.get());
    }

    public static void injectParseManager(Lesson lesson, ParseManager parseManager) {
        lesson.parseManager = parseManager;
    }

    public static void injectGlobalSettings(Lesson lesson, GlobalSettings globalSettings) {
        lesson.globalSettings = globalSettings;
    }

    public static void injectIapManager(Lesson lesson, IapManager iapManager) {
        lesson.iapManager = iapManager;
    }

    public static void injectUsageManager(Lesson lesson, UsageManager usageManager) {
        lesson.usageManager = usageManager;
    }
}
