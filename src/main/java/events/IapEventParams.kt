package events

import analytics.BiEventCollector
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager
import okhttp3.OkHttpClient

/**
 * What a purchase's server validation needs, set by IapManager.showIapScreen: the app's services
 * and the IAP screen's template and action.
 */
class IapEventParams {
    lateinit var http: OkHttpClient
    lateinit var parseManager: ParseManager
    lateinit var biCollector: BiEventCollector
    lateinit var settings: GlobalSettings
    lateinit var userDefaults: UserDefaults
    var template: String? = null
    var action: String? = null
}
