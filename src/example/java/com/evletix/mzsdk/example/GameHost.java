package com.evletix.mzsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part around the example game under Robolectric, as a device would play it: the
 * stand-in servers, the Play Store billing stand-in bound for the billing intent, the game activity.
 */
public class GameHost {
    public static StandInServer servers;
    public static PlayStoreBillingStandIn billing;

    public static void hostDevice() throws Exception {
        servers = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // an installed app is signed: the package carries its signing certificate
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100")};
        billing = new PlayStoreBillingStandIn(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    public static ExampleGameActivity launch() {
        return Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    public static ExampleGameActivity startGame() throws Exception {
        hostDevice();
        return launch();
    }

    /** Runs the main thread until done holds, for up to 20 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
