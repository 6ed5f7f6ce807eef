/*
 * Fills six fields on a course Task from Providers: its parse, scoring and usage managers, global
 * settings, user defaults and iapManager. create keeps the providers in the order given, and
 * injectMembers asks each for a value and hands it to a static setter that assigns the field
 * directly; the setters can also be called alone.
 */
package com.galmefen.piano.keyboard.course.model;

import app.iap.IapManager;
import app.scoring.ScoringManager;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.galmefen.piano.keyboard.config.GlobalSettings;
import com.galmefen.piano.keyboard.config.UserDefaults;
import com.galmefen.piano.keyboard.parse.ParseManager;
import com.galmefen.piano.keyboard.usage.UsageManager;

public final class Task_MembersInjector implements MembersInjector {
    private final Provider globalSettingsProvider;
    private final Provider iapManagerProvider;
    private final Provider parseManagerProvider;
    private final Provider scoringManagerProvider;
    private final Provider usageManagerProvider;
    private final Provider userDefaultsProvider;

    /**
     * The argument order is parseManager, scoringManager, globalSettings, userDefaults,
     * iapManager, usageManager. All six share type Provider, so a misplaced argument compiles and only
     * surfaces as ClassCastException in injectMembers.
     */
    private Task_MembersInjector(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6) {
        this.parseManagerProvider = provider;
        this.scoringManagerProvider = provider2;
        this.globalSettingsProvider = provider3;
        this.userDefaultsProvider = provider4;
        this.iapManagerProvider = provider5;
        this.usageManagerProvider = provider6;
    }

    public static MembersInjector create(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6) {
        return new Task_MembersInjector(provider, provider2, provider3, provider4, provider5, provider6);
    }

    /**
     * Generic entry point that narrows its argument to Task; any other object fails with
     * ClassCastException before a field is written.
     */
    public void injectMembers(Object o) {
        injectMembers((Task) o);
    }

    /**
     * Providers are queried one at a time in this order; a get that throws leaves that field and
     * all later ones unchanged, while the earlier ones keep their new values.
     */
    public void injectMembers(Task task) {
        injectParseManager(task, (ParseManager) this.parseManagerProvider.get());
        injectScoringManager(task, (ScoringManager) this.scoringManagerProvider.get());
        injectGlobalSettings(task, (GlobalSettings) this.globalSettingsProvider.get());
        injectUserDefaults(task, (UserDefaults) this.userDefaultsProvider.get());
        injectIapManager(task, (IapManager) this.iapManagerProvider.get());
        injectUsageManager(task, (UsageManager) this.usageManagerProvider.get());
    }

    /**
     * Each setter is a plain field write with no null check, so a null argument simply stores
     * null.
     */
    public static void injectParseManager(Task task, ParseManager parseManager) {
        task.parseManager = parseManager;
    }

    public static void injectScoringManager(Task task, ScoringManager scoringManager) {
        task.scoringManager = scoringManager;
    }

    public static void injectGlobalSettings(Task task, GlobalSettings globalSettings) {
        task.globalSettings = globalSettings;
    }

    public static void injectUserDefaults(Task task, UserDefaults userDefaults) {
        task.userDefaults = userDefaults;
    }

    public static void injectIapManager(Task task, IapManager iapManager) {
        task.iapManager = iapManager;
    }

    public static void injectUsageManager(Task task, UsageManager usageManager) {
        task.usageManager = usageManager;
    }
}
