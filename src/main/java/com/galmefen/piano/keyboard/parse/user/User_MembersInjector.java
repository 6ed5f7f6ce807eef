/*
 * Dagger members injector for User: create wraps a provider of GlobalSettings, and each
 * injectMembers call pulls one value from that provider and writes it into the user's settings
 * field.
 */
package com.galmefen.piano.keyboard.parse.user;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.galmefen.piano.keyboard.config.GlobalSettings;

public final class User_MembersInjector implements MembersInjector {
    private final Provider settingsProvider;

    private User_MembersInjector(Provider provider) {
        this.settingsProvider = provider;
    }

    public static MembersInjector create(Provider provider) {
        return new User_MembersInjector(provider);
    }

    public static void injectSettings(User user, GlobalSettings globalSettings) {
        user.settings = globalSettings;
    }

    /**
     * Untyped bridge method; an argument that is not a User fails the cast with
     * ClassCastException.
     */
    public void injectMembers(Object o) {
        injectMembers((User) o);
    }

    public void injectMembers(User user) {
        injectSettings(user, (GlobalSettings) this.settingsProvider.get());
    }
}
