package com.galmefen.piano.keyboard.parse.user;

import M5.a_2;

import N5.b_2;

import com.galmefen.piano.keyboard.config.GlobalSettings;

public final class User_MembersInjector implements a_2 {
    private final b_2 settingsProvider;

    private User_MembersInjector(b_2 provider) {
        this.settingsProvider = provider;
    }

    public static a_2 create(b_2 provider) {
        return new User_MembersInjector(provider);
    }

    public static void injectSettings(User user, GlobalSettings globalSettings) {
        user.settings = globalSettings;
    }

    /**
     * Anything other than a User here throws ClassCastException.
     */
    public void injectMembers(Object o) {
        injectMembers((User) o);
    }

    /**
     * Pulls from settingsProvider on every call, so each User gets whatever the provider returns
     * at that moment.
     */
    public void injectMembers(User user) {
        injectSettings(user, (GlobalSettings) this.settingsProvider.get());
    }
}
