/*
 * Fills a ConfigFile's settings and httpBuilder fields from two Providers: injectMembers takes one
 * value from each provider and hands it to a static setter that writes the field directly. The
 * static setters can also be called alone to set one field without any provider.
 */
package com.galmefen.piano.keyboard.config;

import okhttp3.OkHttpClient;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ConfigFile_MembersInjector implements MembersInjector {
    private final Provider httpBuilderProvider;
    private final Provider settingsProvider;

    /**
     * The first argument becomes settingsProvider and the second httpBuilderProvider. Both have
     * type Provider, so swapping them still compiles and only fails at the casts in injectMembers.
     */
    private ConfigFile_MembersInjector(Provider provider, Provider provider2) {
        this.settingsProvider = provider;
        this.httpBuilderProvider = provider2;
    }

    public static MembersInjector create(Provider provider, Provider provider2) {
        return new ConfigFile_MembersInjector(provider, provider2);
    }

    /**
     * Untyped entry point; an argument that is not a ConfigFile fails with ClassCastException
     * before any field is written.
     */
    public void injectMembers(Object o) {
        injectMembers((ConfigFile) o);
    }

    public void injectMembers(ConfigFile configFile) {
        // Settings is written before httpBuilder, so if the settings provider throws, httpBuilder
        // stays unchanged.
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
