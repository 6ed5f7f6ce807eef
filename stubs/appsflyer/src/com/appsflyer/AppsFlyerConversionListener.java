// Stands for the AppsFlyer SDK's conversion listener (com.appsflyer:af-android-sdk, not served
// here): the callbacks CampaignAttributionListener implements.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
