/*
 * Checks Google sign-in through the SDK. A successful sign-in gives exactly one login and an
 * AppsFlyer registration event naming Google. A failed sign-in, or an unreachable login server,
 * gives onLoginFail. With ZMSCREORIEN set to 1, a failed sign-in reopens the login dialog instead
 * of reporting another failure.
 */
package com.evletix.mzsdk.google;

import static org.junit.Assert.assertEquals;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.SdkTest;
import com.evletix.mzsdk.example.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GoogleSignInStandIn;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest extends SdkTest {
    @Test
    public void googleSignInGivesOneLoginAndTracksTheNewUser() throws Exception {
        startGame();
        String id = "g" + System.nanoTime();
        googleSignIn(GoogleSignInStandIn.signIn(id, "player@example.com", "Player"));
        awaitResult("onLoginSuccess");
        GameHost.idleUntil(() -> GameHost.servers.received.stream().anyMatch(r -> r.startsWith("events.appsflyer.com")
                && r.contains("af_complete_registration") && r.contains("Google")));
        // The sign-in id appears in exactly one recorded request, so the server login is sent only
        // once.
        assertEquals(1, GameHost.servers.received.stream().filter(r -> r.contains(id)).count());
        assertEquals(1, game.results.stream().filter(r -> r.startsWith("onLoginSuccess")).count());
    }

    @Test
    public void failedSignInOrServerLoginGivesLoginFailOrTheDialogAgain() throws Exception {
        startGame();
        googleSignIn(GoogleSignInStandIn.fail());
        assertEquals("onLoginFail [-1, login fail]", awaitResult("onLoginFail"));
        game.results.clear();
        // Marking the login host down makes the server login fail after a good Google sign-in.
        // Removing it in finally keeps later tests unaffected.
        GameHost.servers.down.add("login.example");
        try {
            googleSignIn(GoogleSignInStandIn.signIn("g" + System.nanoTime(), "player@example.com", "Player"));
            assertEquals("onLoginFail [-1, login fail]", awaitResult("onLoginFail"));
        } finally {
            GameHost.servers.down.remove("login.example");
        }
        MZSDK.getInstance().getMetaData().putString("ZMSCREORIEN", "1");
        googleSignIn(GoogleSignInStandIn.fail());
        GameHost.idleUntil(() -> loginDialog() != null);
        // Only the earlier failure is counted, so the third sign-in adds no onLoginFail.
        assertEquals(1, game.results.stream().filter(r -> r.startsWith("onLoginFail")).count());
    }
}
