/*
 * Each test calls startGame, which resets static singletons so that an earlier test's state cannot
 * carry over, then hosts and launches the example game and idles until its first SDK result
 * arrives. The helpers read results as the game recorded them. They find login-dialog views by
 * resource name and click them, idling after each click so that posted work runs.
 */
package com.evletix.mzsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evletix.mzsdk.example.ExampleGameActivity;
import com.evletix.mzsdk.example.GameHost;
import com.evletix.mzsdk.fb.FBSDK;
import com.evletix.mzsdk.gfmone.DeviceUuidFactory;
import com.evletix.mzsdk.gfmone.GFXSDK;
import com.evletix.mzsdk.google.GOOGLESDK;
import com.karumi.dexter.Dexter;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The tests' shared harness: the example game started in its host, the results it got, the login dialog. */
public abstract class SdkTest {
    protected ExampleGameActivity game;

    protected void startGame() throws Exception {
        // a new install: the SDK's singletons start afresh
        ReflectionHelpers.setStaticField(DeviceUuidFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(GFXSDK.class, "instans", null);
        ReflectionHelpers.setStaticField(GOOGLESDK.class, "instans", null);
        ReflectionHelpers.setStaticField(FBSDK.class, "instans", null);
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        game = GameHost.startGame();
        // Init reports asynchronously, so the harness waits for the first result rather than
        // expecting it on return.
        GameHost.idleUntil(() -> !game.results.isEmpty());
    }

    protected String last() {
        return game.results.get(game.results.size() - 1);
    }

    protected String awaitResult(String event) throws InterruptedException {
        // Matches by prefix against the latest result only, so if another event follows a matching
        // one, the wait goes on until timeout.
        GameHost.idleUntil(() -> !game.results.isEmpty() && last().startsWith(event));
        return last();
    }

    /**
     * Reads the most recent alert dialog shown anywhere, not necessarily one belonging to the
     * login dialog.
     */
    protected String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected DialogFragment loginDialog() {
        return (DialogFragment) game.getFragmentManager().findFragmentByTag("logindialog");
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T dialogView(String id) {
        // Resolves the id by name at run time, so tests can reach views from the SDK's resources.
        return (T) loginDialog().getView().findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
    }

    protected void click(String id) {
        dialogView(id).performClick();
        // Idles so that work the click posted to the main looper runs before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game asks for login, the player picks Google, and the sign-in screen answers. */
    protected void googleSignIn(Intent answer) {
        MZSDK.getInstance().login();
        shadowOf(Looper.getMainLooper()).idle();
        click("soeasy_login_google");
        // Passes the sign-in answer back to the activity with the request code the SDK started it
        // with, just as the system would on return.
        game.onActivityResult(shadowOf(game).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, answer);
    }
}
