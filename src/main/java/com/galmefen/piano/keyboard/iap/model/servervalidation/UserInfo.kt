package com.galmefen.piano.keyboard.iap.model.servervalidation

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so any subset can be set and UserInfo() with no
 * arguments is valid. Each property carries its own JSON name, which does not always match the
 * property name (sourceIp has "source_ip", appName has "app_name", afSub3 has "af_sub3"). Renaming
 * a property therefore leaves that string unchanged, and editing the string leaves the Kotlin name
 * unchanged. As a data class, equals, hashCode and copy cover all of these properties.
 */
data class UserInfo(
    @SerializedName("appLaunchCount") val appLaunchCount: Int? = null,
    @SerializedName("appVersion") val appVersion: String? = null,
    @SerializedName("primaryContext") val primaryContext: String? = null,
    @SerializedName("crashes") val crashes: Int? = null,
    @SerializedName("campaignMedium") val campaignMedium: String? = null,
    @SerializedName("screenNum") val screenNum: Int? = null,
    @SerializedName("source_ip") val sourceIp: String? = null,
    @SerializedName("adSetId") val adSetId: String? = null,
    @SerializedName("context") val context: String? = null,
    @SerializedName("connection") val connection: String? = null,
    @SerializedName("campaignKeyword") val campaignKeyword: String? = null,
    @SerializedName("audioInputName") val audioInputName: String? = null,
    @SerializedName("deviceType") val deviceType: String? = null,
    @SerializedName("idfa") val idfa: String? = null,
    @SerializedName("abtestActive") val abtestActive: Boolean? = null,
    @SerializedName("canSave") val canSave: Boolean? = null,
    @SerializedName("campaignAdGroupId") val campaignAdGroupId: String? = null,
    @SerializedName("adId") val adId: String? = null,
    @SerializedName("deviceCategory") val deviceCategory: String? = null,
    @SerializedName("audioOutputName") val audioOutputName: String? = null,
    @SerializedName("campaignSource") val campaignSource: String? = null,
    @SerializedName("adSet") val adSet: String? = null,
    @SerializedName("region") val region: String? = null,
    @SerializedName("device") val device: String? = null,
    @SerializedName("campaignAdGroup") val campaignAdGroup: String? = null,
    @SerializedName("downloadDate") val downloadDate: String? = null,
    @SerializedName("campaignid") val campaignid: String? = null,
    @SerializedName("timezone") val timezone: String? = null,
    @SerializedName("userRegion") val userRegion: String? = null,
    @SerializedName("audioOutputType") val audioOutputType: String? = null,
    @SerializedName("locale") val locale: String? = null,
    @SerializedName("adGroupId") val adGroupId: String? = null,
    @SerializedName("playedSongs") val playedSongs: Int? = null,
    @SerializedName("campaignConversionDate") val campaignConversionDate: String? = null,
    @SerializedName("adClickDate") val adClickDate: String? = null,
    @SerializedName("osVersion") val osVersion: String? = null,
    @SerializedName("installDate") val installDate: Int? = null,
    @SerializedName("screenType") val screenType: String? = null,
    @SerializedName("screenStyle") val screenStyle: String? = null,
    @SerializedName("adGroup") val adGroup: String? = null,
    @SerializedName("sessionId") val sessionId: String? = null,
    @SerializedName("userId") val userId: String? = null,
    @SerializedName("campaignClickDate") val campaignClickDate: String? = null,
    @SerializedName("app_name") val appName: String? = null,
    @SerializedName("environment") val environment: String? = null,
    @SerializedName("userAuthType") val userAuthType: String? = null,
    @SerializedName("abtestName") val abtestName: String? = null,
    @SerializedName("af_sub3") val afSub3: String? = null,
    @SerializedName("siteId") val siteId: String? = null,
    @SerializedName("installationId") val installationId: String? = null,
    @SerializedName("campaignName") val campaignName: String? = null,
    @SerializedName("userRunCount") val userRunCount: Int? = null,
    @SerializedName("appsFlyerUID") val appsFlyerUID: String? = null
)
