// Stands for the AppsFlyer SDK (com.appsflyer:af-android-sdk, not served here): the members the
// app calls. start() hands the registered listener the install's conversion data, as AppsFlyer
// does after its first launch: organic, unless the system property appsflyer.conversionData
// holds a JSON object (e.g. {"af_status":"Non-organic","campaign":"c1","voucher_id":"V1"}), which
// then also arrives as a deep link (onAppOpenAttribution). Logged events go to the Android log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        AppsFlyerConversionListener target = listener;
        if (target == null) {
            return;
        }
        String given = System.getProperty("appsflyer.conversionData");
        Map<String, Object> data = new HashMap<>();
        if (given == null) {
            data.put("af_status", "Organic");
            data.put("is_first_launch", true);
            target.onConversionDataSuccess(data);
            return;
        }
        Map<String, String> link = new HashMap<>();
        try {
            JSONObject json = new JSONObject(given);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, json.get(key));
                link.put(key, String.valueOf(json.get(key)));
            }
        } catch (JSONException e) {
            target.onConversionDataFail(e.getMessage());
            return;
        }
        target.onConversionDataSuccess(data);
        target.onAppOpenAttribution(link);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, eventName + " " + eventValues);
    }
}
