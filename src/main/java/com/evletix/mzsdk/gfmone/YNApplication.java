/*
 * Starts AppsFlyer when the application is created, reading the dev key from MZSDK's SDK params;
 * the conversion and attribution callbacks only log what they receive. Because it runs in
 * Application.onCreate, tracking is set up before any activity, including the one GFXSDK later
 * reports events from.
 */
package com.evletix.mzsdk.gfmone;

import android.app.Application;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.evletix.mzsdk.MZSDK;

import java.util.Map;

/**
 * AppsFlyer 初始化
 * */
public class YNApplication extends Application {
	private static final String TAG = YNApplication.class.getSimpleName();
	private String AF_DEV_KEY;
	private AppsFlyerConversionListener conversionDataListener;
	@Override
    public void onCreate() {
    	super.onCreate();
    	// Registered before initAppsFlyer, which reads the application back through MZSDK for both
    	// init and startTracking.
    	MZSDK.getInstance().setApplication(this);
    	AF_DEV_KEY = MZSDK.getInstance().getSDKParams().getString("AF_DEV_KEY");
        Log.i(TAG, "onCreate:AF_DEV_KEY loaded");
        initAppsFlyer();
	}

    private void initAppsFlyer(){
        Log.i(TAG, "GFXApplication init appflyer");
        conversionDataListener = new AppsFlyerConversionListener() {
            @WorkerThread
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Called on a worker thread, as the annotation marks; each conversion attribute is
                // only logged.
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyer_4.8.20", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.e(TAG, "onInstallConversionFailure: "+errorMessage);
            }

            @WorkerThread
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.i(TAG, "onAppOpenAttribution: "+attributionData.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.e(TAG, "onAttributionFailure: "+errorMessage);
            }
        };

        // Init takes the key, the listener and the application context; startTracking is then
        // called with the application itself.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY,
                conversionDataListener,
                MZSDK.getInstance().getApplication().getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(MZSDK.getInstance().getApplication());
    }
}
