package com.galmefen.piano.keyboard.webview;

import bridge.JsBridge;

import app.di.AppComponent;
import app.iap.IapManager;
import app.network2.CacheDirectory;

import com.galmefen.piano.keyboard.PAApp;
import com.galmefen.piano.keyboard.config.GlobalSettings;
import com.galmefen.piano.keyboard.parse.ParseManager;

import m6.O_2;
import m6.w_2;


public final class WebViewController {
    public final ParseManager parseManager;
    public final CacheDirectory repository;
    public final GlobalSettings settings;
    public final IapManager iapManager;
    public final JsBridge jsBridge;

    public WebViewController() {
        AppComponent component = PAApp.component;
        // All four dependencies are resolved from this component once, at construction.
        AppComponent c = PAApp.getComponent();

        this.parseManager = (ParseManager) c.parseManagerProvider.get();
        this.repository = (CacheDirectory) c.cacheDirectoryProvider.get();
        this.settings = (GlobalSettings) c.globalSettingsProvider.get();
        this.iapManager = (IapManager) c.iapManagerProvider.get();

        this.jsBridge = new JsBridge();
        // This controller is passed to the launched work, so every field must already be assigned
        // here.
        w_2.f(O_2.a, q6.d_2.c, new WebViewActivityVC$1(this, null), 2);
    }
}
