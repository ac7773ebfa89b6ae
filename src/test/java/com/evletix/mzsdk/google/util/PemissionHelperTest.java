/*
 * Checks the permission flow the game starts through Dexter, which requests the manifest's three
 * dangerous permissions. A plain denial shows a restart tip. A denial with no rationale shows a
 * settings tip, whose button opens the app's details settings. Coming back from settings under
 * PemissionHelper.REQUEST_CODE_PERMISSION starts Dexter again. denyAll builds Dexter's activity
 * from the intent the game started and answers its request as the player would.
 */
package com.evletix.mzsdk.google.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.evletix.mzsdk.SdkTest;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PemissionHelperTest extends SdkTest {
    private static final String[] DANGEROUS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** Dexter's screen asks for the manifest's dangerous permissions, and the player denies them all. */
    private void denyAll(boolean permanently) {
        Intent dexter = shadowOf(game).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity screen = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen).getNextStartedActivityForResult(); // the system's permission screen
        assertEquals(new HashSet<>(Arrays.asList(DANGEROUS)), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        for (String permission : DANGEROUS) {
            // A rationale of true marks a plain denial; with no rationale the denial counts as
            // permanent, which the second test expects to give the settings tip.
            shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !permanently);
        }
        // One denial for each of the three requested permissions, matching the length of the
        // request.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void denialShowsTheRestartTip() throws Exception {
        startGame();
        denyAll(false);
        assertEquals(game.getString(game.getResources().getIdentifier("restartTip", "string", game.getPackageName())), alertMessage());
    }

    @Test
    public void permanentDenialLeadsToSettingsAndItsReturnAsksAgain() throws Exception {
        startGame();
        denyAll(true);
        assertEquals(game.getString(game.getResources().getIdentifier("settingTip", "string", game.getPackageName())), alertMessage());
        // The positive button of the settings tip opens the app's details settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + game.getPackageName(), settings.intent.getDataString());
        assertEquals(PemissionHelper.REQUEST_CODE_PERMISSION, settings.requestCode);
        // Result code 0 with no data still counts as the return from settings and asks for the
        // permissions again.
        game.onActivityResult(settings.requestCode, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DexterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
