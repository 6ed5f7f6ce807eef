/*
 * Downloads an encrypted remote configuration into the app cache, decrypts it, and folds its
 * sections into a key/value map that is then written to GlobalSettings. getConfigAsync chains a
 * fetch, made only when a network is connected, with a follow-up continuation; handleFetchedTask
 * writes a fetched response into the cache file, and handleCompletedTask loads and parses that
 * cached copy, which is kept in configObject after the first read. Parsing layers the default,
 * language, region, A/B-test and campaign sections into mergedConfig, so later sections override
 * earlier keys, and then persists every entry. Campaign sections depend on the collector passed to
 * setBiManager. They are either applied at once or deferred as a job in postLaunchJobs, and
 * registered listeners are told when such a job is queued.
 */
package com.galmefen.piano.keyboard.config

import bolts.Continuation
import bolts.Task
import app.di.CoreServiceProvider
import app.network2.CallInterceptor
import app.network2.CipherFactory
import app.net.fetch
import analytics.BiEventCollector
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import logging.AppLogger
import app.util.ViewUtils
import com.galmefen.piano.keyboard.PAApp
import analytics.AnalyticsEvent
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import analytics.AnalyticsLogger

/**
 * Construction injects settings and httpBuilder, but biManager has no value until setBiManager is
 * called, so any campaign method reached before that throws UninitializedPropertyAccessException.
 */
class ConfigFile(private val context: Context, val userDefaults: UserDefaults)
{
    private lateinit var biManager: BiEventCollector
    @Inject lateinit var settings: GlobalSettings
    @Inject lateinit var httpBuilder: OkHttpClient.Builder
    
    /**
     * The decrypted config, filled lazily by loadCachedConfigFile and returned unchanged on later
     * loads; null means no config has been read yet.
     */
    private var configObject: JSONObject? = null
    /**
     * Accumulates values from every parsed section; a key written later overwrites an earlier one,
     * and nothing in this class clears the map, so persist writes the union of all parses so far.
     */
    internal val mergedConfig: MutableMap<String, Any> = LinkedHashMap()
    private val cachedConfig = File(context.cacheDir, CONFIG_ENC_FILE)
    val configFileReady: Boolean
        get() = configObject != null
    
    /**
     * Capacity one: offer returns false while a job is waiting, so a second campaign job is
     * dropped until the first is taken.
     */
    val postLaunchJobs = LinkedBlockingQueue<UpdateCampaignJob>(1)
    private val campaignDataListeners = mutableListOf<IBiCampaignListener>()
    
    init
    {
        val component = PAApp.component
        // Injection must finish before any method reads settings or httpBuilder.
        component.inject(this)
    }
    
    fun addCampaignDataReadyObserver(observer: IBiCampaignListener)
    {
        this.campaignDataListeners.add(observer)
    }
    
    /**
     * Returns true only when this call switches the local A/B test to CAMPAIGN and records the
     * campaign id. Reapplying an already stored campaign, or bailing out for missing config or
     * campaign data, returns false.
     */
    fun applyCampaignAttribution(): Boolean
    {
        if (!userDefaults.activeCampaignId.isNullOrEmpty())
        {
            // getJSONArray throws JSONException when the config has no campaign section; a null
            // configObject passes null on, which applyCampaignConfig logs and ignores.
            val campaignConfigs = configObject?.getJSONArray(CAMPAIGN_ATTRIBUTION)
            applyCampaignConfig(campaignConfigs)
            return false
        }
        
        if (configObject == null)
        {
            AppLogger.logger.warn("Campaign attributes arrived but no configuration object")
            return false
        }
        
        if (biManager.campaignParams.getString("id").isNullOrEmpty())
        {
            AppLogger.logger.warn("Campaign data not available, not applying campaign config yet.")
            return false
        }
        
        if (settings.abTestName != CAMPAIGN)
        {
            AppLogger.logger.info("Applying campaign attribution: ${biManager.campaignParams.getString("id")}")
            // The test name must equal CAMPAIGN before applyCampaignConfig runs, because that
            // method refuses to run otherwise.
            settings.updateLocalABTest(CAMPAIGN, false)
            val campaignConfig = configObject?.getJSONArray(CAMPAIGN_ATTRIBUTION)
            applyCampaignConfig(campaignConfig)
            // Storing the id sends later calls through the early branch at the top.
            userDefaults.setActiveCampaignId(biManager.campaignParams.getString("id"))
            return true
        }
        return false
    }
    
    /**
     * Picks one of the two sub-configs of a test entry and parses it like a top-level config, so
     * it may carry its own default, locale, region or campaign sections.
     */
    private fun applyABtestingConfig(activeTest: JSONObject, isActivTest: Boolean)
    {
        val config = if (isActivTest)
            activeTest.getJSONObject(ACTIVE_CONFIG)
        else activeTest.getJSONObject(INACTIVE_CONFIG)
        parseConfigObject(config)
    }
    
    private fun applyCampaignConfig(campaignConfigs: JSONArray?)
    {
        if (campaignConfigs == null)
        {
            AppLogger.logger.warn("No campaigns section found on config. abort applyCampaignConfig.")
            return
        }
        
        if (settings.abTestName != CAMPAIGN)
        {
            AppLogger.logger.warn("Local AB test name is ${settings.abTestName}. abort applyCampaignConfig.")
            return
        }
        
        val activeCampaignId = userDefaults.activeCampaignId
        // The id to match comes from the collector's stored prefs, not from activeCampaignId; the
        // stored active id only decides whether a match is applied now or deferred.
        val campaignId = biManager.campaignStorage.settings.userDefaultsPrefs.getString("id", "") ?: ""
        if (campaignId.isEmpty() && activeCampaignId.isNullOrEmpty())
        {
            AppLogger.logger.debug("Skip applyCampaignConfig, no active campaign id found.")
            return
        }
        
        // Only the first entry whose name matches is used; with no match the config is left
        // unchanged.
        for (i in 0 until campaignConfigs.length())
        {
            val campaign = campaignConfigs.getJSONObject(i)
            if (campaign.optString("name") == campaignId)
            {
                AppLogger.logger.debug("found matching config section for campaign: $campaignId")
                val campaignConfigObject = campaign.getJSONObject(CONFIG)
                // With no campaign recorded yet, the config is deferred as a job; once one is
                // recorded, it is parsed immediately.
                if (activeCampaignId.isNullOrEmpty())
                {
                    AppLogger.logger.debug("enqueue campaign config update job")
                    enqueuCampaignConfigUpdateJob(campaignConfigObject)
                }
                else
                {
                    parseCampaignConfig(campaignConfigObject)
                }
                return
            }
        }
    }
    
    /**
     * Copies each top-level key as it stands, so a nested object replaces the whole stored value
     * rather than merging into it.
     */
    private fun applyConfigSegment(configSegment: JSONObject?)
    {
        configSegment?.let {
            
            for (key in it.keys())
            {
                val value = configSegment.get(key)
                mergedConfig[key] = value
            }
        }
    }
    
    private fun applyCountryConfig(regions: JSONObject)
    {
        // The device region code is looked up directly or through a group that lists it.
        val region = ViewUtils.regionCode(context)
        val regionParam = getByKeyOrGroup(regions, region)
        regionParam?.let {
            applyConfigSegment(it)
        }
    }
    
    private fun applyLanguageConfig(locales: JSONObject)
    {
        // The default locale's language code, for example "de", is resolved the same way as
        // regions.
        val lang = Locale.getDefault().language
        val langConfig = getByKeyOrGroup(locales, lang)
        langConfig?.let {
            applyConfigSegment(it)
        }
    }
    
    private fun enqueuCampaignConfigUpdateJob(campaignConfig: JSONObject)
    {
        // If the queue already holds a job, offer drops this one, yet the listeners below are
        // still notified.
        postLaunchJobs.offer(UpdateCampaignJob({
            parseCampaignConfig(campaignConfig)
        }))
        
        campaignDataListeners.forEach { bi ->
            bi.onCampaignConfigReady()
        }
    }
    
    /**
     * Shallow copy of the src keys into dest, overwriting keys that already exist; a null src
     * leaves dest untouched.
     */
    private fun extend(@Suppress("SameParameterValue") dest: JSONObject, src: JSONObject?)
    {
        src?.let {
            for (key in it.keys())
            {
                val value = it.get(key)
                dest.put(key, value)
            }
        }
    }
    
    private fun fetchConfigFile(): Task<Void>
    {
        AppLogger.logger.info("Version: 1.5.0 Environment: release Flavor: google")
        val configFileName: String = com.google.common.hash.c_2.a.a().toString()
        AppLogger.logger.debug("Fetching configuration file $configFileName")
        
        // The file name is appended directly, so the base URL must end with a path separator.
        val url = "${getConfigBaseUrl()}$configFileName"
        // onSuccess runs the continuation only if the fetch succeeded; a failed or cancelled fetch
        // skips it, and the failure carries on down the chain.
        return httpBuilder
            .addInterceptor(CallInterceptor(0))
            .build().fetch(url)
            .onSuccess(ConfigFileThenAction(this, 0)) as Task<Void>
    }

    /**
     * Saves the fetched config's Last-Modified and writes its body to the cache file.
     */
    fun handleFetchedTask(t: Task<*>): Void?
    {
                (t.result as Response).use { response ->
                
                    val etag = response.header("Last-Modified")
                    // The Last-Modified value, or an empty string when the header is missing, is
                    // saved under configId.
                    userDefaults.savePrefs("configId", etag ?: "")

                    // The body is skipped only when a cache file already exists, the response came
                    // from the network, and its cache response has code 304; if any one of these
                    // fails, the file is rewritten.
                    if (!cachedConfig.exists() || response.networkResponse == null || response.cacheResponse?.code != HttpURLConnection.HTTP_NOT_MODIFIED)
                    {
                        AppLogger.logger.info("Fetched new encrypted config file")
                        val body: ResponseBody? = response.body
                        if (body == null)
                        {
                            AppLogger.logger.debug(" config response body is null")
                        }
                        else
                        {
                            // sink(false) truncates the file instead of appending, and bytes()
                            // reads the whole body into memory before the write.
                            cachedConfig.sink(false).buffer().use { bufferedSink -> bufferedSink.write(body.bytes()) }
                        }
                    }
                    else
                    {
                        AppLogger.logger.info("Config didn't change")
                    }
                }
                return null
    }
    
    /**
     * A key listed in a group's members gets that group's values, overlaid by the key's own entry.
     * With groups [{members:["at","ch"], values:{a:1,b:2}}] and "at":{b:3}, key "at" yields
     * {a:1,b:3}. The first matching group wins; a key in no group falls back to its own entry, or
     * to null if it has none.
     */
    private fun getByKeyOrGroup(data: JSONObject, key: String): JSONObject?
    {
        if (data.has(GROUPS))
        {
            val groups = data.getJSONArray(GROUPS)
            for (i in 0 until groups.length())
            {
                val group = groups.getJSONObject(i)
                val members = group.optJSONArray(MEMBERS)
                if (members != null && members.length() != 0)
                {
                    for (k in 0 until members.length())
                    {
                        val member = members.getString(k)
                        if (key == member)
                        {
                            val conf = JSONObject()
                            extend(conf, group.getJSONObject(VALUES))
                            if (data.has(key))
                            {
                                extend(conf, data.getJSONObject(key))
                            }
                            return conf
                        }
                    }
                }
            }
        }
        return data.optJSONObject(key)
    }
    
    private fun getConfigBaseUrl(): String
    {
        return ServerSettings.configBaseUrl("https://static.cdn.example/")
    }
    
    /**
     * Reads the whole stream, decrypts it in a single doFinal call and parses the result as a JSON
     * object. The stream is closed in every case, and a failure to close is logged rather than
     * thrown.
     */
    private fun getJsonFromInputStreamAndDecrypt(inputStream: InputStream): JSONObject
    {
        try
        {
            val buffer = ByteArray(4096)
            var resultBuffer = ByteArray(0)
            
            var bytesRead = inputStream.read(buffer, 0, 4096)
            
            // read returns -1 at end of stream. The array grows by each chunk, so 10000 bytes
            // arrive as 4096, 4096 and 1808 and end as one 10000-byte array.
            while (bytesRead > 0)
            {
                val tempBuffer = ByteArray(resultBuffer.size + bytesRead)
                System.arraycopy(resultBuffer, 0, tempBuffer, 0, resultBuffer.size)
                System.arraycopy(buffer, 0, tempBuffer, resultBuffer.size, bytesRead)
                resultBuffer = tempBuffer
                bytesRead = inputStream.read(buffer, 0, 4096)
                
            }
            
            val cipher = CipherFactory.cipher()
            val answer = cipher.doFinal(resultBuffer)
            // String(ByteArray) decodes with the platform default charset.
            return JSONObject(String(answer))
        }
        finally
        {
            try
            {
                inputStream.close()
            }
            catch (e: IOException)
            {
                AppLogger.logger.error(e)
            }
        }
    }
    
    private fun getUserData(): JSONObject
    {
        return JSONObject()
    }
    
    /**
     * Skipped entirely while a campaign holds the A/B slot. A stored test name is reapplied with
     * the stored group, or cleared when the array no longer lists it; with no stored name, a test
     * is drawn at random and the choice is saved.
     */
    private fun handleABTestingConfig(abtests: JSONArray?)
    {
        // if campaign run do not parse abtest config
        if (settings.abTestName == CAMPAIGN)
        {
            AppLogger.logger.debug("abtest is set to campaign. won't apply ABTesting config.")
            return
        }
        
        // if null, reset
        if (abtests == null)
        {
            settings.setAbTestName("")
            return
        }
        
        val abname = settings.abTestName
        if (!abname.isNullOrEmpty())
        {
            // if already set, apply that config only; reset if the test is gone
            var found = false
            for (i in 0 until abtests.length())
            {
                val test = abtests.getJSONObject(i)
                if (abname == test.getString(TEST_NAME))
                {
                    AppLogger.logger.debug("parse config: abtest active: ${settings.isUserTesterActiveGroup}")
                    applyABtestingConfig(test, settings.isUserTesterActiveGroup)
                    found = true
                    break
                }
            }
            if (!found)
            {
                settings.setAbTestName("")
            }
        }
        
        // ab testing not set, set it
        if (abname.isNullOrEmpty())
        {
            // Weights accumulate. With weights 0.2 and 0.5, a dice of 0.6 passes 0.2 but falls
            // under 0.7, so the second test is selected. If the weights sum below 1 and the dice
            // lands above the total, no test is chosen and the name stays unset.
            val dice = Math.random()
            var testWeight = 0.0
            for (i in 0 until abtests.length())
            {
                val test = abtests.getJSONObject(i)
                testWeight += test.getDouble(TEST_WEIGHT)
                
                if (dice < testWeight)
                {
                    val name = test.getString(TEST_NAME)
                    settings.setAbTestName(name)
                    
                    // see if user is active group in this test
                    val activeWeight = test.getDouble(ACTIVE_WEIGHT)
                    var isActivTest = false
                    // activeWeight is the chance of joining the active group; 0.3 places about 30%
                    // of users there.
                    if (Math.random() < activeWeight)
                    {
                        isActivTest = true
                    }
                    
                    applyABtestingConfig(test, isActivTest)
                    
                    // save setting
                    settings.setUserTesterActiveGroup(isActivTest)
                    
                    AnalyticsLogger.logEvent(AnalyticsEvent("abtestSet"))
                    
                    break
                }
            }
        }
    }
    
    /**
     * Returns the memoised object if there is one, otherwise decrypts the cache file. A read or
     * parse failure deletes the file before rethrowing, so the existence check in
     * handleFetchedTask forces the next fetch to rewrite it. A missing, unreadable or empty file
     * ends in a RuntimeException.
     */
    private fun loadCachedConfigFile(): JSONObject
    {
        try
        {
            if (null != configObject)
            {
                return configObject as JSONObject
            }
            
            if (cachedConfig.canRead() && cachedConfig.length() > 0)
            {
                AppLogger.logger.info("using enc cached config file")
                return getJsonFromInputStreamAndDecrypt(FileInputStream(cachedConfig)).also {
                    configObject = it
                }
            }
        }
        catch (e: Exception)
        {
            AppLogger.logger.warn(e.toString())
            if (cachedConfig.exists())
            {
                cachedConfig.delete()
            }
            throw e
        }
        
        AppLogger.logger.debug("cachedConfig exists = ${cachedConfig.exists()} canRead = ${cachedConfig.canRead()} canWrite = ${cachedConfig.canWrite()} length = ${cachedConfig.length()} context = $context")
        throw RuntimeException("cannot use config")
    }
    
    internal fun parseCampaignConfig(campaignConfigObject: JSONObject)
    {
        AppLogger.logger.debug("parsing campaign config")
        parseConfigObject(campaignConfigObject)
    }
    
    /**
     * Sections apply in a fixed order: default, locales, regions, userRegion, ABTESTS, then
     * campaign. Because all of them write into mergedConfig, a region value beats a language value
     * for the same key, and A/B and campaign values beat both. Nested configs re-enter this
     * method, so persist runs once per nesting level.
     */
    private fun parseConfigObject(o: JSONObject?)
    {
        if (null == o) return
        
        if (o.has(DEFAULT))
            applyConfigSegment(o.getJSONObject(DEFAULT))
        
        if (o.has(LOCALES))
        {
            val locales = o.getJSONObject(LOCALES)
            applyLanguageConfig(locales)
        }
        
        if (o.has(REGIONS))
        {
            val regions = o.getJSONObject(REGIONS)
            applyCountryConfig(regions)
        }
    
        if(o.has(USER_REGION))
        {
            val userRegion = o.getJSONObject(USER_REGION)
            applyUserRegionConfig(userRegion)
        }
        
        if (o.has(ABTESTS))
        {
            // A JSONException from a malformed test entry is logged and parsing goes on, so
            // campaign handling and persist still run.
            try
            {
                val ab = o.getJSONArray(ABTESTS)
                handleABTestingConfig(ab)
            }
            catch (e: JSONException)
            {
                AppLogger.logger.error(e)
            }
        }
        
        if (o.has(CAMPAIGN_ATTRIBUTION))
        {
            val campaignArray = o.getJSONArray(CAMPAIGN_ATTRIBUTION)
            applyCampaignConfig(campaignArray)
        }
        
        persist()
    }
    
    private fun applyUserRegionConfig(userRegion: JSONObject)
    {
        // todo us region handling
    }
    
    /**
     * Writes every accumulated entry, not only those from the current parse.
     */
    private fun persist()
    {
        for ((key, value) in mergedConfig)
        {
            settings.setSetting(key, value)
        }
    }
    
    fun removeCampaignDataObserver(observer: IBiCampaignListener)
    {
        this.campaignDataListeners.remove(observer)
    }
    
    fun setBiManager(biManager: BiEventCollector)
    {
        this.biManager = biManager
    }
    
    fun getConfigAsync(): Task<Void>
    {
        Log.i("Config file", "getConfigAsync")
        val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // Without a connected network the fetch is replaced by an already completed task, so the
        // continuation works from the cached file alone.
        val fetch: Task<Void> = if (activeNetwork?.isConnected == true)
            fetchConfigFile()
        else Task.forResult(null)
        // Because this is onSuccess, the continuation is skipped when the fetch fails.
        return fetch
            .onSuccess(ConfigFileThenAction(this, 1) as Continuation<Void, Void>)
    }

    /**
     * Parses the cached config file once the fetch is done.
     */
    fun handleCompletedTask(task: Task<*>): Void?
    {
                // Any exception from loading, decrypting or parsing propagates to the caller; no
                // fallback config is used here.
                val t = System.currentTimeMillis()
                // Runs on the fetch task's thread (Bolts' immediate executor).
                parseConfigObject(loadCachedConfigFile())
                AppLogger.logger.info("Config parsed in ${System.currentTimeMillis() - t}ms")
                return null
    }
    
    companion object {
        /**
         * JSON keys of the config document.
         */
        private const val DEFAULT = "default"
        private const val LOCALES = "locales"
        private const val REGIONS = "regions"
        private const val USER_REGION = "userRegion"
        private const val TEST_WEIGHT = "testWeight"
        private const val ACTIVE_WEIGHT = "activeWeight"
        private const val ACTIVE_CONFIG = "activeConfig"
        private const val INACTIVE_CONFIG = "inactiveConfig"
        private const val ABTESTS = "ABTESTS"
        private const val TEST_NAME = "test"
        private const val PREDICATE = "predicate"
        private const val NAME = "name"
        private const val GROUPS = "groups"
        private const val MEMBERS = "members"
        private const val VALUES = "values"
        private const val CONFIG_ENC_FILE = "config_enc.json"
        /**
         * Also serves as the A/B test name showing that a campaign, not a random test, controls
         * the config.
         */
        const val CAMPAIGN: String = "campaign"
        private const val CAMPAIGN_ATTRIBUTION = "campaignAttribution"
        private const val CONFIG = "config"
    }
    
    
    /**
     * Notified each time a campaign job is offered, whether or not the queue accepted it.
     */
    interface IBiCampaignListener
    {
        fun onCampaignConfigReady()
    }

    /**
     * executed becomes true only after job returns; a job that throws leaves it false.
     */
    data class UpdateCampaignJob(val job: () -> Unit, var executed: Boolean = false) {

        fun execute() {
            // PAApp.isVisible only changes the log wording, not whether the job runs.
            AppLogger.logger.debug("execute campaign config update. (called ${ if(PAApp.isVisible) "after" else "during" } initial launch)")
            job.invoke()
            executed = true
        }
    }

}
