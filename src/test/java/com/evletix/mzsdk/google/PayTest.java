/*
 * Covers Google Play billing through GFXSDK.pay and GOOGLESDK. The tests cover cancelled and
 * unverified purchases and consuming a purchase owned at start. They also cover a verified
 * purchase being consumed, notified to the pay server and paid, and an order kept in the googlepay
 * preferences while the notify fails. GameHost.billing holds purchases and builds the purchase
 * screen's result, which the tests hand to the game under the request code the SDK used.
 * verifiedPurchase passes the signature check by calling the purchase listener directly.
 */
package com.evletix.mzsdk.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.SdkTest;
import com.evletix.mzsdk.example.GameHost;
import com.evletix.mzsdk.gfmone.GFXSDK;
import com.evletix.mzsdk.google.util.IabResult;
import com.evletix.mzsdk.google.util.Purchase;

import standin.GoogleSignInStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTest {
    private static final String SKU = "gem_60";
    /**
     * The notify URL points at the pay.example host that one test marks down.
     */
    private static final PayParams PARAMS = new PayParams(SKU, "60 gems", "a pack of gems", 2200000, "order-1",
            "https://pay.example/pay/notify", "ext-1");
    /** The Play Store's purchase screen answers; the host hands its result to the game activity. */
    private void answerPurchaseScreen() throws Exception {
        Intent data = GameHost.billing.purchaseScreenResult();
        // The result counts as OK only when the screen returned purchase data; otherwise the flow
        // sees a cancel.
        int resultCode = data.hasExtra("INAPP_PURCHASE_DATA") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, resultCode, data);
    }

    @Test
    public void unpaidPurchaseFlowGivesPayFail() throws Exception {
        startGame();
        GFXSDK.getInstance().pay(PARAMS);
        assertEquals(GOOGLESDK.RC_REQUEST, shadowOf(game).getLastIntentSenderRequest().requestCode);
        answerPurchaseScreen();
        assertTrue(last(), awaitResult("onPayFail").contains("User canceled"));
    }

    @Test
    public void initConsumesAnOwnedPurchase() throws Exception {
        // The SKU is held before the game launches, so the SDK's init finds it owned and consumes
        // it.
        GameHost.hostDevice();
        GameHost.billing.holdPurchase(SKU);
        game = GameHost.launch();
        GameHost.idleUntil(() -> !GameHost.billing.holds(SKU));
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        startGame();
        // The held purchase comes back with a signature that does not verify, so pay fails and the
        // purchase stays owned.
        GameHost.billing.holdPurchase(SKU);
        GFXSDK.getInstance().pay(PARAMS);
        answerPurchaseScreen();
        assertTrue(last(), awaitResult("onPayFail").contains("Signature verification failed"));
        assertTrue(GameHost.billing.holds(SKU));
    }

    /** Behind the signature check: the helper has verified the purchase and hands it on. */
    private void verifiedPurchase() throws Exception {
        GameHost.billing.holdPurchase(SKU);
        GFXSDK.getInstance().pay(PARAMS);
        Intent data = GameHost.billing.purchaseScreenResult();
        GOOGLESDK sdk = GOOGLESDK.getInstance();
        // Ends the async operation that pay left open, then hands a successful result straight to
        // the purchase listener.
        sdk.mHelper.flagEndAsync();
        sdk.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"),
                new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), "c2lnbmF0dXJl"));
    }

    private SharedPreferences orders() {
        return game.getSharedPreferences("googlepay", 0);
    }

    @Test
    public void verifiedPurchaseIsConsumedNotifiedAndPaid() throws Exception {
        startGame();
        verifiedPurchase();
        assertEquals("onPaySuccess [PayResult{productID=gem_60, productName=60 gems, extension=ext-1}]", awaitResult("onPaySuccess"));
        assertFalse(GameHost.billing.holds(SKU));
        // After a successful notify, the stored order URL is removed.
        assertNull(orders().getString("url", null));
    }

    @Test
    public void verifiedPurchaseAfterGoogleLoginTracksThePurchaseEvent() throws Exception {
        startGame();
        googleSignIn(GoogleSignInStandIn.signIn("g-buyer", "buyer@example.com", "Buyer"));
        awaitResult("onLoginSuccess");
        verifiedPurchase();
        awaitResult("onPaySuccess");
        GameHost.idleUntil(() -> GameHost.servers.received.stream().anyMatch(r -> r.startsWith("events.appsflyer.com")
                && r.contains("\"eventName\":\"af_purchase\"") && r.contains("order-1")));
    }

    @Test
    public void orderIsKeptWhileTheNotifyFailsAndResentAtNextInit() throws Exception {
        startGame();
        GameHost.servers.down.add("pay.example");
        try {
            verifiedPurchase();
            // With the pay host down, the notify is sent again. The test waits for at least 5
            // attempts, pauses briefly, and the order must still be stored.
            GameHost.idleUntil(() -> GameHost.servers.received.stream().filter(r -> r.contains("order-1")).count() >= 5);
            Thread.sleep(500);
            assertNotNull(orders().getString("url", null));
        } finally {
            GameHost.servers.down.remove("pay.example");
        }
        // Re-initialising the SDK resends the stored order, which is cleared once the notify
        // succeeds. This resend gives the game no onPaySuccess.
        MZSDK.getInstance().init(game, game);
        GameHost.idleUntil(() -> orders().getString("url", null) == null);
        assertFalse(game.results.stream().anyMatch(r -> r.startsWith("onPaySuccess")));
    }

    @Test
    public void unsupportedPayMethodOnlyShowsTheToast() throws Exception {
        startGame();
        // Setting payMethod to 2 by reflection makes pay show the toast and start no purchase
        // screen.
        ReflectionHelpers.setField(GFXSDK.getInstance(), "payMethod", "2");
        GFXSDK.getInstance().pay(PARAMS);
        assertEquals("Unsupport pay method,check your configuration.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getLastIntentSenderRequest());
    }
}
