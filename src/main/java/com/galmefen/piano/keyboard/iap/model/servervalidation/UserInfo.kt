package com.galmefen.piano.keyboard.iap.model.servervalidation

import a4.b_2

/**
 * Every property is nullable and defaults to null, so any subset can be set and UserInfo() with no
 * arguments is valid. Each property carries its own string in b_2, which does not always match the
 * property name (sourceIp has "source_ip", appName has "app_name", afSub3 has "af_sub3"). Renaming
 * a property therefore leaves that string unchanged, and editing the string leaves the Kotlin name
 * unchanged. As a data class, equals, hashCode and copy cover all of these properties.
 */
data class UserInfo(
    @b_2("appLaunchCount") val appLaunchCount: Int? = null,
    @b_2("appVersion") val appVersion: String? = null,
    @b_2("primaryContext") val primaryContext: String? = null,
    @b_2("crashes") val crashes: Int? = null,
    @b_2("campaignMedium") val campaignMedium: String? = null,
    @b_2("screenNum") val screenNum: Int? = null,
    @b_2("source_ip") val sourceIp: String? = null,
    @b_2("adSetId") val adSetId: String? = null,
    @b_2("context") val context: String? = null,
    @b_2("connection") val connection: String? = null,
    @b_2("campaignKeyword") val campaignKeyword: String? = null,
    @b_2("audioInputName") val audioInputName: String? = null,
    @b_2("deviceType") val deviceType: String? = null,
    @b_2("idfa") val idfa: String? = null,
    @b_2("abtestActive") val abtestActive: Boolean? = null,
    @b_2("canSave") val canSave: Boolean? = null,
    @b_2("campaignAdGroupId") val campaignAdGroupId: String? = null,
    @b_2("adId") val adId: String? = null,
    @b_2("deviceCategory") val deviceCategory: String? = null,
    @b_2("audioOutputName") val audioOutputName: String? = null,
    @b_2("campaignSource") val campaignSource: String? = null,
    @b_2("adSet") val adSet: String? = null,
    @b_2("region") val region: String? = null,
    @b_2("device") val device: String? = null,
    @b_2("campaignAdGroup") val campaignAdGroup: String? = null,
    @b_2("downloadDate") val downloadDate: String? = null,
    @b_2("campaignid") val campaignid: String? = null,
    @b_2("timezone") val timezone: String? = null,
    @b_2("userRegion") val userRegion: String? = null,
    @b_2("audioOutputType") val audioOutputType: String? = null,
    @b_2("locale") val locale: String? = null,
    @b_2("adGroupId") val adGroupId: String? = null,
    @b_2("playedSongs") val playedSongs: Int? = null,
    @b_2("campaignConversionDate") val campaignConversionDate: String? = null,
    @b_2("adClickDate") val adClickDate: String? = null,
    @b_2("osVersion") val osVersion: String? = null,
    @b_2("installDate") val installDate: Int? = null,
    @b_2("screenType") val screenType: String? = null,
    @b_2("screenStyle") val screenStyle: String? = null,
    @b_2("adGroup") val adGroup: String? = null,
    @b_2("sessionId") val sessionId: String? = null,
    @b_2("userId") val userId: String? = null,
    @b_2("campaignClickDate") val campaignClickDate: String? = null,
    @b_2("app_name") val appName: String? = null,
    @b_2("environment") val environment: String? = null,
    @b_2("userAuthType") val userAuthType: String? = null,
    @b_2("abtestName") val abtestName: String? = null,
    @b_2("af_sub3") val afSub3: String? = null,
    @b_2("siteId") val siteId: String? = null,
    @b_2("installationId") val installationId: String? = null,
    @b_2("campaignName") val campaignName: String? = null,
    @b_2("userRunCount") val userRunCount: Int? = null,
    @b_2("appsFlyerUID") val appsFlyerUID: String? = null
)
