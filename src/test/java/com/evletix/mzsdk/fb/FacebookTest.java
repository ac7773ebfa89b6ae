/*
 * Drives the SDK's Facebook login, logout, share and key-hash paths inside a Robolectric game
 * activity set up by SdkTest. Each test starts the game and calls the SDK. It then acts as the
 * Facebook screen: it takes the next activity the game started for a result and feeds an answer
 * back through the game's onActivityResult. GameHost.servers keeps the requests the SDK sent in
 * received and a set of hosts in down, so the tests can check both the posted data and the failure
 * branches. The current AccessToken is cleared around every test, so no login carries over.
 */
package com.evletix.mzsdk.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.SdkTest;
import com.evletix.mzsdk.ShareParams;
import com.evletix.mzsdk.example.GameHost;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.FacebookLoginStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends SdkTest {
    /**
     * A fresh id per test instance, taken from the nanosecond clock, so the request count in the
     * login test only matches requests from this run.
     */
    private final String userId = "fb" + System.nanoTime();

    /**
     * Runs both before and after each test. The SDK is initialised first so the current token can
     * be cleared, which keeps a token left by one test from sending the next one straight into the
     * Facebook flow.
     */
    @Before
    @After
    public void noFacebookLogin() {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Builds a token for userId with only the public_profile permission; the remaining arguments
     * are left null.
     */
    private AccessToken token() {
        return new AccessToken("token-" + userId, "100000000000000", userId, Arrays.asList("public_profile"), null, null, null, null, null);
    }

    /** The Facebook screen the SDK started (login or share dialog) answers with data. */
    private void answer(int resultCode, Intent data, int requestCode) {
        // Removes the started screen from the queue, so a later call sees the next one. It checks
        // the request code before handing the answer to the game; these tests use 64206 for the
        // login screen and 64207 for the share dialog.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        game.onActivityResult(started.requestCode, resultCode, data);
    }

    /**
     * Only peeks, so answer can still consume the same started screen afterwards.
     */
    private Intent startedIntent() {
        return shadowOf(game).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void facebookLoginPostsTheGraphNameAndReachesTheGame() throws Exception {
        startGame();
        MZSDK.getInstance().login();
        shadowOf(Looper.getMainLooper()).idle();
        click("soeasy_login_fb");
        // The signed-in result is built from the login screen's own intent and delivered under the
        // login request code.
        answer(Activity.RESULT_OK, FacebookLoginStandIn.signIn(startedIntent(), userId, "Fb Player"), 64206);
        awaitResult("onLoginSuccess");
        // Waits for the getUserAge request that follows the login before counting what was posted.
        GameHost.idleUntil(() -> GameHost.servers.received.stream().anyMatch(r -> r.contains("getUserAge")));
        // Exactly one recorded request carries both the Graph profile name and this test's user
        // id, so the login data is posted only once.
        assertEquals(1, GameHost.servers.received.stream().filter(r -> r.contains("\"nickname\":\"Fb Player\"") && r.contains(userId)).count());
        assertEquals(1, game.results.stream().filter(r -> r.startsWith("onLoginSuccess")).count());
    }

    @Test
    public void cancelledOrUnprofiledFacebookLoginGivesLoginFail() throws Exception {
        startGame();
        MZSDK.getInstance().login();
        shadowOf(Looper.getMainLooper()).idle();
        click("soeasy_login_fb");
        // A cancelled login screen with no data must end in the generic login failure.
        answer(Activity.RESULT_CANCELED, null, 64206);
        assertEquals("onLoginFail [-1, login fail]", awaitResult("onLoginFail"));
        // Clearing the results lets the second awaitResult see only the failure from the retried
        // login.
        game.results.clear();
        // With the Graph host marked down, sign-in succeeds on the Facebook side but the profile
        // lookup fails, and this must also be reported as a login failure. The finally block
        // removes the host again so later tests can reach it.
        GameHost.servers.down.add("graph.facebook.com");
        try {
            MZSDK.getInstance().login();
            shadowOf(Looper.getMainLooper()).idle();
            click("soeasy_login_fb");
            answer(Activity.RESULT_OK, FacebookLoginStandIn.signIn(startedIntent(), userId, "Fb Player"), 64206);
            assertEquals("onLoginFail [-1, login fail]", awaitResult("onLoginFail"));
        } finally {
            GameHost.servers.down.remove("graph.facebook.com");
        }
    }

    @Test
    public void currentTokenLogsInStraightToFacebookAndLogoutClearsIt() throws Exception {
        // With a current token already set, login skips the SDK's own dialog and starts the
        // Facebook screen at once.
        AccessToken.setCurrentAccessToken(token());
        startGame();
        MZSDK.getInstance().login();
        assertEquals(64206, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // Logout clears the Facebook token and reports onLogout.
        MZSDK.getInstance().logout();
        assertEquals("onLogout []", last());
        assertNull(AccessToken.getCurrentAccessToken());
        AccessToken.setCurrentAccessToken(token());
        // After re-initialising, setting ZMSCREORIEN to 1 makes the next logout report
        // onSwitchAccount instead of onLogout.
        MZSDK.getInstance().init(game, game);
        MZSDK.getInstance().getMetaData().putString("ZMSCREORIEN", "1");
        MZSDK.getInstance().logout();
        assertEquals("onSwitchAccount [succ]", last());
    }

    @Test
    public void imageShareShowsThePhotoDialogAndItsResultReachesTheGame() throws Exception {
        // A local HTTP server on a free port serves a real PNG, so the share has an image it can
        // download.
        HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/soeasy_login_fb_icon.png"));
        images.createContext("/share.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            AccessToken.setCurrentAccessToken(token());
            startGame();
            // The INTERNET permission is granted before the share fetches its image.
            shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
            FBSDK.getInstance().share(new ShareParams(null, "http://localhost:" + images.getAddress().getPort() + "/share.png"));
            // The dialog only starts after the image arrives, so the test idles until a screen
            // with request code 64207 is queued.
            GameHost.idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult().requestCode == 64207);
            Bundle posted = new Bundle();
            posted.putString("completionGesture", "post");
            // A completionGesture of post is the answer this test uses for a posted share, and the
            // game's result must begin with true.
            answer(Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(startedIntent(), posted, null), 64207);
            assertTrue(awaitResult("onShareResult").startsWith("onShareResult [true"));
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void shareFailuresReachTheGame() throws Exception {
        startGame();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // An image URL that cannot be fetched must end the share with false.
        FBSDK.getInstance().share(new ShareParams(null, "https://images.example/missing.png"));
        assertTrue(awaitResult("onShareResult").startsWith("onShareResult [false"));
        MZSDK.getInstance().getMetaData().putString("ZMSCREORIEN", "1");
        // A plain Facebook error comes back with RESULT_OK and a cancellation with
        // RESULT_CANCELED; both must report false to the game.
        for (FacebookException answer : new FacebookException[]{new FacebookException("share failed"), new FacebookOperationCanceledException()}) {
            game.results.clear();
            // A link share with no image opens the dialog without a download, so startedIntent is
            // read at once without idling.
            FBSDK.getInstance().share(new ShareParams("https://example.com/game", null));
            Intent data = NativeProtocol.createProtocolResultIntent(startedIntent(), null, answer);
            answer(answer instanceof FacebookOperationCanceledException ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data, 64207);
            assertTrue(awaitResult("onShareResult").startsWith("onShareResult [false"));
        }
    }

    @Test
    public void keyHashReachesTheLogFileWhenItExists() throws Exception {
        // The log is only written if this file already exists and logging is switched on through
        // the private logEnabled field. The field is reset in finally so later tests are not
        // affected.
        File log = new File(Environment.getExternalStorageDirectory(), "systemzm/log.txt");
        log.getParentFile().mkdirs();
        log.createNewFile();
        ReflectionHelpers.setStaticField(FileManager.class, "logEnabled", true);
        try {
            startGame();
            GameHost.idleUntil(() -> FileManager.getFileByte(log.getPath()) > 0);
            // The key-hash line begins with the package name followed by =.
            assertTrue(new String(Files.readAllBytes(log.toPath())).contains(game.getPackageName() + "="));
        } finally {
            ReflectionHelpers.setStaticField(FileManager.class, "logEnabled", false);
        }
    }
}
