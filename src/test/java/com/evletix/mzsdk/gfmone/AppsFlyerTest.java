/*
 * Checks the AppsFlyer wiring. The application's onCreate passes the AF_DEV_KEY from the SDK
 * params to AppsFlyer, and an event tracked through the SDK's user object is sent to the AppsFlyer
 * events host that GameHost records.
 */
package com.evletix.mzsdk.gfmone;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerProperties;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.SdkTest;
import com.evletix.mzsdk.example.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest extends SdkTest {
    @Test
    public void appStartGivesAppsFlyerTheDevKeyFromTheParams() {
        // The key is removed first, so the check proves that onCreate sets it.
        AppsFlyerProperties.getInstance().remove(AppsFlyerProperties.AF_KEY);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(MZSDK.getInstance().getSDKParams().getString("AF_DEV_KEY"),
                AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    }

    @Test
    public void customEventReachesAppsFlyer() throws Exception {
        startGame();
        // The user object is a private field of MZSDK and is read by reflection.
        GFXUser user = ReflectionHelpers.getField(MZSDK.getInstance(), "user");
        user.afTrackEvent("level_up", Collections.<String, Object>singletonMap("level", 7));
        GameHost.idleUntil(() -> GameHost.servers.received.stream().anyMatch(r -> r.startsWith("events.appsflyer.com")
                && r.contains("\"eventName\":\"level_up\"") && r.contains("level")));
    }
}
