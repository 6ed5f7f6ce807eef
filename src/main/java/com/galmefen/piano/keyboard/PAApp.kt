package com.galmefen.piano.keyboard

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.di.AppComponent
import app.logging.FileLogTree
import com.appsflyer.AppsFlyerLib
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.config.ServerSettings
import com.parse.Parse
import com.parse.ParseUser
import timber.log.Timber

/**
 * The application: builds the one [AppComponent] before any screen reads it, plants the file log,
 * starts Parse, the audio engine and AppsFlyer, counts the launch and tracks whether any screen of
 * the app is in the foreground.
 */
open class PAApp : Application() {

    /** Screens started and not yet stopped; the app is in the foreground while it is above 0. */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        Timber.plant(FileLogTree(this))
        component = AppComponent(this)

        val parse = Parse.Configuration.Builder(this)
            .applicationId(ServerSettings.parseKey("PARSE_APP_ID", PARSE_APP_ID))
            .clientKey(ServerSettings.parseKey("PARSE_CLIENT_KEY", PARSE_CLIENT_KEY))
            .server(ServerSettings.parseServerUrl(PARSE_SERVER_URL))
            .enableLocalDataStore()
        Parse.initialize(parse.build())
        // The user the app reads before any sign-in is an anonymous one; User pins it as "_currentUser".
        ParseUser.enableAutomaticUser()

        AudioAPI.initialize(this)

        AppsFlyerLib.getInstance().init(APPSFLYER_DEV_KEY, component.conversionTracker.get(), this)
        AppsFlyerLib.getInstance().start(this)

        component.userDefaultsProvider.get().incrementLaunchCount()

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                isInForeground = true
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                isInForeground = startedActivities > 0
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        private const val PARSE_SERVER_URL = "https://parse.example/parse/"
        private const val PARSE_APP_ID = "pianoApp"
        private const val PARSE_CLIENT_KEY = "pianoClientKey"
        private const val APPSFLYER_DEV_KEY = "appsflyerDevKey"

        /** The app's one component, built in [onCreate]. */
        @JvmStatic
        lateinit var component: AppComponent

        /** Set once the launch has gone through (config, course, user); read as [isVisible] and [launchDone] too. */
        @JvmStatic
        var launchCompleted = false

        @JvmStatic
        val isVisible: Boolean
            get() = launchCompleted

        @JvmStatic
        val launchDone: Boolean
            get() = launchCompleted

        /** Whether a screen of the app is started. */
        @JvmStatic
        var isInForeground = false

        /** Whether the MIDI keyboard is connected and ready. */
        @JvmStatic
        var isReady = false
    }
}
