package com.galmefen.piano.keyboard.course.model;

import app.iap.IapManager;

import N5.b_2;

import com.galmefen.piano.keyboard.config.GlobalSettings;
import com.galmefen.piano.keyboard.parse.ParseManager;
import com.galmefen.piano.keyboard.usage.UsageManager;

public final class Lesson_MembersInjector implements M5.a_2 {
    private final b_2 globalSettingsProvider;
    private final b_2 iapManagerProvider;
    private final b_2 parseManagerProvider;
    private final b_2 usageManagerProvider;

    /**
     * The argument order is parseManager, globalSettings, iapManager, usageManager. All four share
     * type b_2, so a swapped argument compiles and only fails with ClassCastException during
     * injection.
     */
    private Lesson_MembersInjector(b_2 provider, b_2 provider2, b_2 provider3, b_2 provider4) {
        this.parseManagerProvider = provider;
        this.globalSettingsProvider = provider2;
        this.iapManagerProvider = provider3;
        this.usageManagerProvider = provider4;
    }

    public static M5.a_2 create(b_2 provider, b_2 provider2, b_2 provider3, b_2 provider4) {
        return new Lesson_MembersInjector(provider, provider2, provider3, provider4);
    }

    /**
     * A non-Lesson argument throws ClassCastException.
     */
    public void injectMembers(Object o) {
        injectMembers((Lesson) o);
    }

    /**
     * Fields are set in constructor order. An exception from a get() or a cast leaves the earlier
     * fields set and the later ones untouched.
     */
    public void injectMembers(Lesson lesson) {
        injectParseManager(lesson, (ParseManager) this.parseManagerProvider.get());
        injectGlobalSettings(lesson, (GlobalSettings) this.globalSettingsProvider.get());
        injectIapManager(lesson, (IapManager) this.iapManagerProvider.get());
        injectUsageManager(lesson, (UsageManager) this.usageManagerProvider.get());
    }

    /**
     * These static setters assign one field directly, without going through the providers.
     */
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
