package com.evletix.mzsdk.example;

import android.app.DialogFragment;
import android.view.View;

import com.evletix.mzsdk.MZSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the example game under Robolectric with YNApplication; it initialises the
 * SDK, then asks it to log in, and the login dialog opens on its login-types page.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    @Test
    public void start() throws Exception {
        ExampleGameActivity game = GameHost.startGame();
        GameHost.idleUntil(() -> !game.results.isEmpty());
        MZSDK.getInstance().login();
        GameHost.idleUntil(() -> game.getFragmentManager().findFragmentByTag("logindialog") != null);
        View dialog = ((DialogFragment) game.getFragmentManager().findFragmentByTag("logindialog")).getView();
        View types = dialog.findViewById(game.getResources().getIdentifier("soeasy_logintypes_ll", "id", game.getPackageName()));
        System.out.println("login dialog open on the "
                + (types.getVisibility() == View.VISIBLE ? "login-types page (email, Google, Facebook, guest)" : "account page"));
    }
}
