/*
 * Builds the app's object graph by hand. Each field pairs a provider class from app/di with
 * appHolder and the providers it depends on, and most are wrapped by single, so the first get()
 * builds the instance and later calls return that same one. Kotlin initializes the fields in
 * declaration order, so a provider can pass only providers declared above it; one declared below
 * would still be null. Screens and managers read the graph through the field aliases, graph or
 * providers(). The inject methods fill the members of objects they are handed.
 */
package app.di

import analytics.AppContextHolder
import analytics.BiEventCollector
import app.audio.SoundEffectPlayer
import app.course.CourseManager
import app.scoring.ScoringManager
import app.course.ResourcePathResolver
import app.factory.MapBackedFactory
import app.home.drawer.HomeSideMenuViewModel
import app.iap.IapManager
import app.launcher.Launcher
import app.midi.MidiInputSource
import app.network2.CacheDirectory
import app.onboarding.OnBoardingManager
import app.purchase.PurchaseHolder
import app.selrovex.SelrovexManager
import app.support.AppHolder
import app.update.AppUpdateController
import app.update2.PopupPresenter
import app.voucher.VoucherService
import campaign.CampaignAttributionListener
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.campaign.referrals.ReferralsManager
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.config.ConfigFile_MembersInjector
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.home.drawer.DrawerViewModel
import com.galmefen.piano.keyboard.iap.IapViewModel
import com.galmefen.piano.keyboard.lessons.LessonsViewModel
import com.galmefen.piano.keyboard.login.LoginViewModel
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.selrovex.SongsViewModel
import com.galmefen.piano.keyboard.tasks.video.MediaPlayerFragment
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeModeViewModel
import com.galmefen.piano.keyboard.usage.UsageManager
import dagger.MembersInjector
import dagger.internal.DoubleCheck
import dispatch.NavigationController
import okhttp3.OkHttpClient
import playback.AlertSettingsWrapper
import prefs.UserDefaultsHolder
import javax.inject.Provider

/**
 * The app's one component, built once by [PAApp]: wires the `app/di` providers, each manager kept
 * as one instance for the app, and hands them out under the names the screens and managers read.
 */
class AppComponent(app: PAApp) {

    /**
     * Passed as the first argument to nearly every provider below, so each one reaches the
     * application through it.
     */
    @JvmField val appHolder = AppHolder(app)

    @JvmField val appContext: PAApp = app

    /**
     * Declared first because most later providers take it. Several fields here use the same
     * provider class and differ only in the last argument, yet have different types.
     */
    @JvmField val globalSettingsProvider: Provider<GlobalSettings> = single(CoreServiceProvider(appHolder, 4))

    @JvmField val appContextHolderProvider: Provider<AppContextHolder> = single(CoreServiceProvider(appHolder, 0))

    @JvmField val cacheDirectoryProvider: Provider<CacheDirectory> = single(CoreServiceProvider(appHolder, 1))

    @JvmField val httpBuilderProvider: Provider<OkHttpClient.Builder> = single(CoreServiceProvider(appHolder, 2))

    @JvmField val soundEffectPlayerProvider: Provider<SoundEffectPlayer> = single(CoreServiceProvider(appHolder, 3))

    /**
     * Gets a CoreServiceProvider of its own rather than httpBuilderProvider, so it does not go
     * through that field's single cache.
     */
    @JvmField val httpClientProvider: Provider<OkHttpClient> =
        single(HttpMapProvider(appHolder, CoreServiceProvider(appHolder, 2)))

    /**
     * Depends on globalSettingsProvider and in turn feeds configFileProvider and
     * midiKeyboardProvider, so it must stay between them.
     */
    @JvmField val userDefaultsProvider: Provider<UserDefaults> = single(SettingsProvider(appHolder, globalSettingsProvider, 3))

    @JvmField val configFileProvider: Provider<ConfigFile> = single(SettingsProvider(appHolder, userDefaultsProvider, 0))

    @JvmField val appUpdateControllerProvider: Provider<AppUpdateController> =
        single(SettingsProvider(appHolder, globalSettingsProvider, 1))

    @JvmField val midiKeyboardProvider: Provider<MidiInputSource> = single(SettingsProvider(appHolder, userDefaultsProvider, 2))

    @JvmField val userDefaultsHolderProvider: Provider<UserDefaultsHolder> =
        single(ViewModelProvider(appHolder, userDefaultsProvider, 0))

    /**
     * Needs four providers declared above it; iap, course, bi, usage and most later managers take
     * this one in turn.
     */
    @JvmField val parseManagerProvider: Provider<ParseManager> = single(
        ManagerProvider(appHolder, userDefaultsHolderProvider, userDefaultsProvider, globalSettingsProvider, configFileProvider)
    )

    @JvmField val iapManagerProvider: Provider<IapManager> = single(
        ManagerFactoryProvider(appHolder, globalSettingsProvider, userDefaultsProvider, parseManagerProvider, 0)
    )

    /**
     * Declared after iapManagerProvider, which it takes, and before courseManagerProvider, which
     * takes it.
     */
    @JvmField val selrovexManagerProvider: Provider<SelrovexManager> = single(
        ServiceFactory(appHolder, globalSettingsProvider, iapManagerProvider, userDefaultsProvider, 1)
    )

    @JvmField val courseManagerProvider: Provider<CourseManager> = single(
        ManagerFactoryProvider(appHolder, globalSettingsProvider, parseManagerProvider, selrovexManagerProvider, userDefaultsProvider)
    )

    /**
     * Takes eight providers, courseManagerProvider among them, so it must come after the course
     * and IAP managers.
     */
    @JvmField val biCollectorProvider: Provider<BiEventCollector> = single(
        FeatureManagerProvider(
            appHolder, globalSettingsProvider, userDefaultsProvider, parseManagerProvider, courseManagerProvider,
            iapManagerProvider, configFileProvider, midiKeyboardProvider, 0
        )
    )

    @JvmField val usageManagerProvider: Provider<UsageManager> = single(
        ManagerFactory(appHolder, globalSettingsProvider, userDefaultsProvider, parseManagerProvider, iapManagerProvider, biCollectorProvider)
    )

    /**
     * Takes usage and selrovex, so it can only follow both.
     */
    @JvmField val popupPresenterProvider: Provider<PopupPresenter> = single(
        ManagerFactory(
            appHolder, courseManagerProvider, globalSettingsProvider, userDefaultsProvider, parseManagerProvider,
            usageManagerProvider, selrovexManagerProvider, 0
        )
    )

    @JvmField val voucherServiceProvider: Provider<VoucherService> = single(
        ManagerFactory(
            appHolder, httpClientProvider, globalSettingsProvider, parseManagerProvider, biCollectorProvider,
            userDefaultsProvider, iapManagerProvider, 1
        )
    )

    @JvmField val referralsManagerProvider: Provider<ReferralsManager> = single(
        ManagerFactoryProvider(appHolder, globalSettingsProvider, parseManagerProvider, iapManagerProvider, 1)
    )

    /**
     * Combines the BI collector, vouchers, referrals and parse; all of these are declared above
     * it.
     */
    @JvmField val campaignAttributionListenerProvider: Provider<CampaignAttributionListener> = single(
        ManagerProvider(
            appHolder, biCollectorProvider, voucherServiceProvider, userDefaultsProvider, parseManagerProvider,
            referralsManagerProvider
        )
    )

    @JvmField val resourcePathResolverProvider: Provider<ResourcePathResolver> = single(
        ServiceFactory(appHolder, globalSettingsProvider, cacheDirectoryProvider, httpClientProvider, 0)
    )

    /**
     * Takes seven singletons; each get() after the first returns the one navigation controller
     * built from them.
     */
    @JvmField val navigationControllerProvider: Provider<NavigationController> = single(
        ServiceBundleProvider(
            appHolder, userDefaultsProvider, globalSettingsProvider, iapManagerProvider, parseManagerProvider,
            courseManagerProvider, selrovexManagerProvider, usageManagerProvider
        )
    )

    @JvmField val onBoardingManagerProvider: Provider<OnBoardingManager> = single(ViewModelProvider(appHolder, globalSettingsProvider, 1))

    @JvmField val purchaseHolderProvider: Provider<PurchaseHolder> = single(ViewModelProvider(appHolder, globalSettingsProvider, 2))

    /**
     * Takes ten providers, onBoarding and purchaseHolder among them, which is why those two are
     * declared just above it.
     */
    @JvmField val launcherProvider: Provider<Launcher> = single(
        LauncherProvider(
            appHolder, courseManagerProvider, purchaseHolderProvider, globalSettingsProvider, userDefaultsProvider,
            parseManagerProvider, iapManagerProvider, onBoardingManagerProvider, configFileProvider, usageManagerProvider
        )
    )

    /**
     * Takes launcherProvider, so it has to follow it.
     */
    @JvmField val homeSideMenuViewModelProvider: Provider<HomeSideMenuViewModel> = single(
        FeatureManagerProvider(
            appHolder, globalSettingsProvider, userDefaultsProvider, selrovexManagerProvider, iapManagerProvider,
            parseManagerProvider, courseManagerProvider, launcherProvider, 1
        )
    )

    /** The practice scores, shared by the practice and the task summary. */
    @JvmField val scoringManagerProvider: Provider<ScoringManager> = single(Provider { ScoringManager() })

    /** The audio engine. */
    @JvmField val soundEngineProvider: Provider<AudioAPI> = Provider { AudioAPI.getInstance() }

    /**
     * The lambda reads both providers only when first called, and then keeps the wrapper built
     * from those singletons.
     */
    private val speedSettingProvider: Provider<AlertSettingsWrapper> = single(
        Provider { AlertSettingsWrapper(globalSettingsProvider.get(), userDefaultsProvider.get()) }
    )

    /** The playback speed setting. */
    fun speedProvider(): AlertSettingsWrapper = speedSettingProvider.get()

    /** The screens' view models by class name; each get() builds a new one for its screen. */
    private val viewModels = HttpMapProvider(
        linkedMapOf<String, Provider<*>>(
            DrawerViewModel::class.java.name to ViewModelProvider(appHolder, homeSideMenuViewModelProvider, 3),
            IapViewModel::class.java.name to ViewModelProvider(appHolder, iapManagerProvider, 4),
            LessonsViewModel::class.java.name to ViewModelProvider(appHolder, courseManagerProvider, 5),
            LoginViewModel::class.java.name to ViewModelProvider(appHolder, parseManagerProvider, 6),
            SongsViewModel::class.java.name to SettingsProvider(selrovexManagerProvider, courseManagerProvider)
        )
    )

    /**
     * The factory itself is cached, but the view-model providers in the map are not wrapped by
     * single, so they are not kept.
     */
    @JvmField val viewModelFactoryProvider: Provider<MapBackedFactory> = single(HttpMapProvider(viewModels))

    /**
     * Built from the settings and HTTP builder providers, and used by inject(ConfigFile).
     */
    private val configFileMembersInjector: MembersInjector<*> =
        ConfigFile_MembersInjector.create(globalSettingsProvider, httpBuilderProvider)

    // The same instances under the other names the files read them by.
    @JvmField val settingsProvider = globalSettingsProvider
    /**
     * Each alias is the same Provider object, so get() through any name returns the same instance
     * as through the original field.
     */
    @JvmField val globalSettings = globalSettingsProvider
    @JvmField val userDefaults = userDefaultsProvider
    @JvmField val iapManager = iapManagerProvider
    @JvmField val usageManager = usageManagerProvider
    @JvmField val courseManager = courseManagerProvider
    @JvmField val courseViewModel = courseManagerProvider
    @JvmField val courseViewModelProvider = courseManagerProvider
    @JvmField val popupPresenter = popupPresenterProvider
    @JvmField val progressManagerProvider = popupPresenterProvider
    @JvmField val soundEffectPlayer = soundEffectPlayerProvider
    @JvmField val soundFXManagerProvider = soundEffectPlayerProvider
    @JvmField val soundPlayerProvider = soundEffectPlayerProvider
    @JvmField val googleInAppUpdateControllerProvider = appUpdateControllerProvider
    @JvmField val resourcePathResolver = resourcePathResolverProvider
    @JvmField val resourceManagerProvider = resourcePathResolverProvider
    @JvmField val remoteConfigProvider = resourcePathResolverProvider
    @JvmField val settingsManagerProvider = purchaseHolderProvider
    @JvmField val onBoardingManager = onBoardingManagerProvider
    @JvmField val conversionTracker = campaignAttributionListenerProvider
    @JvmField val progressStoreProvider = biCollectorProvider
    @JvmField val eventTrackerProvider = biCollectorProvider
    @JvmField val sideMenuFragmentVCProvider = homeSideMenuViewModelProvider
    @JvmField val lessonViewModelFactoryProvider = viewModelFactoryProvider

    /** The component itself, for the callers that reach the providers through `graph.providers()`. */
    val graph: AppComponent
        get() = this

    /**
     * Same as graph, for callers that call a method.
     */
    fun providers(): AppComponent = this

    /**
     * The cast is unchecked because generics are erased at run time; the injector was built for
     * ConfigFile by ConfigFile_MembersInjector.
     */
    @Suppress("UNCHECKED_CAST")
    fun inject(configFile: ConfigFile) {
        (configFileMembersInjector as MembersInjector<ConfigFile>).injectMembers(configFile)
    }

    /** The video fragment has no injected members. */
    fun inject(fragment: MediaPlayerFragment) {
    }

    /**
     * Sets the two fields from the shared singletons, so this must be called before the view model
     * reads settings or userDefaults.
     */
    fun inject(viewModel: PracticeModeViewModel) {
        viewModel.settings = globalSettingsProvider.get()
        viewModel.userDefaults = userDefaultsProvider.get()
    }

    /**
     * DoubleCheck.provider locks so the wrapped provider builds its instance once, even across
     * threads. The cast is not checked, so a provider of the wrong type fails only when the caller
     * uses its result.
     */
    private companion object {
        /** Keeps what [provider] builds as the one instance for the app. */
        @Suppress("UNCHECKED_CAST")
        fun <T> single(provider: Provider<*>): Provider<T> = DoubleCheck.provider(provider as Provider<T>)
    }
}
