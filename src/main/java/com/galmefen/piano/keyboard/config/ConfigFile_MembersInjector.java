package com.galmefen.piano.keyboard.config;

import okhttp3.OkHttpClient;

import N5.b_2;

public final class ConfigFile_MembersInjector implements M5.a_2 {
    private final b_2 httpBuilderProvider;
    private final b_2 settingsProvider;

    /**
     * The first argument becomes settingsProvider and the second httpBuilderProvider. Both have
     * type b_2, so swapping them still compiles and only fails at the casts in injectMembers.
     */
    private ConfigFile_MembersInjector(b_2 provider, b_2 provider2) {
        this.settingsProvider = provider;
        this.httpBuilderProvider = provider2;
    }

    public static M5.a_2 create(b_2 provider, b_2 provider2) {
        return new ConfigFile_MembersInjector(provider, provider2);
    }

    /**
     * A non-ConfigFile argument throws ClassCastException.
     */
    public void injectMembers(Object o) {
        injectMembers((ConfigFile) o);
    }

    public void injectMembers(ConfigFile configFile) {
        // Settings are set before httpBuilder. If the second get() throws, settings stay assigned.
        injectSettings(configFile, (GlobalSettings) this.settingsProvider.get());
        injectHttpBuilder(configFile, (OkHttpClient.Builder) this.httpBuilderProvider.get());
    }

    public static void injectSettings(ConfigFile configFile, GlobalSettings globalSettings) {
        configFile.settings = globalSettings;
    }

    public static void injectHttpBuilder(ConfigFile configFile, OkHttpClient.Builder httpClientBuilder) {
        configFile.httpBuilder = httpClientBuilder;
    }
}
