/*
 * Drives the SDK's own login dialog through its views: guest login, email registration and login,
 * the age check, logout and input validation. openDialog starts the game and calls login. The
 * helpers then type into and click views of the open dialog, looked up by resource name. Outcomes
 * are read from toasts, alert dialogs, view visibility, the game's results and the requests
 * GameHost.servers records. Each test instance uses a fresh account name, so registrations from
 * earlier runs do not collide.
 */
package com.evletix.mzsdk.gfmone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.SdkTest;
import com.evletix.mzsdk.example.GameHost;
import com.evletix.mzsdk.utils.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends SdkTest {
    /**
     * Taking the nanosecond clock modulo 1000000 keeps the name short while still varying it
     * between runs. The name starts with a letter, as the name rule tested below requires.
     */
    private final String account = "player" + System.nanoTime() % 1000000 + "@example.com";

    private void openDialog() throws Exception {
        startGame();
        MZSDK.getInstance().login();
        // Idling the main looper lets the dialog show before any of its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String id, String text) {
        this.<EditText>dialogView(id).setText(text);
    }

    private String text(String id) {
        return this.<TextView>dialogView(id).getText().toString();
    }

    private void awaitToast(String text) throws InterruptedException {
        GameHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Switches to the registration page first, then fills in the name, password and nickname and
     * submits.
     */
    private void register(String password, String nick) throws InterruptedException {
        click("soeasy_accregistetv");
        type("soeasy_accnameet", account);
        type("soeasy_acccodepwd", password);
        type("soeasy_accnicknameet", nick);
        click("soeasy_accsurebtn");
    }

    private void login(String password) {
        type("soeasy_accnameet", account);
        type("soeasy_acccodepwd", password);
        click("soeasy_accsurebtn");
    }

    /**
     * Counts the recorded requests, which shows that rejected input posts nothing.
     */
    private long posted() {
        return GameHost.servers.received.size();
    }

    @Test
    public void guestLoginGivesTheGameItsUidAndAsksTheAge() throws Exception {
        openDialog();
        click("soeasy_login_youke");
        // The success payload is Base64 JSON between the square brackets of the result line;
        // splitting on [ and ] leaves it at index 1.
        JSONObject result = new JSONObject(new String(Base64.decode(awaitResult("onLoginSuccess").split("[\\[\\]]")[1])));
        String uid = DeviceUuidFactory.getInstance(game).getDeviceuid();
        // The app block carries the demo app id and key from the params plus the device uid as
        // zmuid, and the sdk block repeats the same uid.
        assertEquals("{\"appid\":10001,\"appkey\":\"mzsdk-demo-appkey\",\"sdkid\":1,\"zmuid\":\"" + uid + "\"}",
                result.getJSONObject("app").toString());
        assertEquals("{\"channlesdkver\":\"1.0\",\"uid\":\"" + uid + "\"}", result.getJSONObject("sdk").toString());
        GameHost.idleUntil(() -> GameHost.servers.received.stream().anyMatch(r -> r.contains("getUserAge") && r.contains(uid)));
        // The dialog is closed after a successful guest login.
        assertNull(loginDialog());
    }

    @Test
    public void registrationSucceedsOnceThenTheAccountExists() throws Exception {
        openDialog();
        click("soeasy_login_email");
        register("secret12", "Nick");
        // The first registration shows the success text. Registering the same account again is
        // refused as already existing.
        awaitToast("註冊成功");
        assertEquals(View.VISIBLE, dialogView("soeasy_regisucctv").getVisibility());
        click("soeasy_accswitchtypetv");
        register("secret12", "Nick");
        awaitToast("账号已存在");
    }

    @Test
    public void emailLoginSavesTheAccountAndClosesTheDialog() throws Exception {
        openDialog();
        click("soeasy_login_email");
        register("secret12", "Nick");
        awaitToast("註冊成功");
        click("soeasy_accswitchtypetv");
        // A wrong password shows the failure toast and leaves the dialog open.
        login("wrong123");
        awaitToast("登录失败");
        assertNotNull(loginDialog());
        login("secret12");
        awaitResult("onLoginSuccess");
        assertNull(loginDialog());
        // The account is saved after login, but the default preferences must not contain the
        // password.
        GameHost.idleUntil(() -> account.equals(ZmSoYiPreferences.getInstance(game).getUserAcc()));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(game).getAll().containsValue("secret12"));
        MZSDK.getInstance().login();
        shadowOf(Looper.getMainLooper()).idle();
        click("soeasy_login_email");
        // Reopening the email page fills in the saved account and leaves the password empty.
        assertEquals(account, text("soeasy_accnameet"));
        assertEquals("", text("soeasy_acccodepwd"));
    }

    @Test
    public void playerUnder18IsForcedToExit() throws Exception {
        openDialog();
        // Stores the age first by posting setUserAge directly with a birth year 10 years back. The
        // guest login then finds an under-18 player and shows the exit alert.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 10;
        ZmLoginDialog.httpPost("https://login.example/vnOfficialWeb/do", "{\"method\":\"setUserAge\",\"params\":{\"uid\":\""
                + DeviceUuidFactory.getInstance(game).getDeviceuid() + "\",\"year\":" + year + ",\"month\":0,\"day\":1}}");
        click("soeasy_login_youke");
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(alertMessage().contains("18"));
    }

    @Test
    public void unknownAgeAsksTheBirthdayAndUnder18ForcesExit() throws Exception {
        openDialog();
        click("soeasy_login_youke");
        // With no stored age, the guest login opens a date picker. Choosing a date 17 years back
        // gives an under-18 age, so the alert appears and the birthday is posted with setUserAge.
        GameHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR) - 17;
        picker.updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof DatePickerDialog);
        assertTrue(alertMessage().contains("18"));
        GameHost.idleUntil(() -> GameHost.servers.received.stream().anyMatch(r -> r.contains("setUserAge") && r.contains("\"year\":\"" + year)));
    }

    @Test
    public void guestLogoutTellsTheGameOrSwitchesAccount() throws Exception {
        openDialog();
        click("soeasy_login_youke");
        awaitResult("onLoginSuccess");
        MZSDK.getInstance().logout();
        assertEquals("onLogout []", last());
        // With ZMSCREORIEN set to 1, the same logout reports onSwitchAccount.
        MZSDK.getInstance().getMetaData().putString("ZMSCREORIEN", "1");
        MZSDK.getInstance().logout();
        assertEquals("onSwitchAccount [succ]", last());
    }

    @Test
    public void inputThatBreaksTheRulesShowsTheHintAndPostsNothing() throws Exception {
        openDialog();
        click("soeasy_login_email");
        long before = posted();
        // A name starting with a digit is refused. Passwords of 5 and of 13 characters fall
        // outside the 6-12 range, and an empty nickname is refused at registration. None of these
        // post a request.
        type("soeasy_accnameet", "1player");
        type("soeasy_acccodepwd", "secret12");
        click("soeasy_accsurebtn");
        assertEquals("请输入6-16的字母或数字,首位只能为字母", ShadowToast.getTextOfLatestToast());
        for (String password : new String[]{"12345", "1234567890123"}) {
            login(password);
            assertEquals("請輸入6-12位密碼", ShadowToast.getTextOfLatestToast());
        }
        register("secret12", "");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertEquals(before, posted());
    }

    @Test
    public void pagesSwitchAndThePasswordShowsAndClears() throws Exception {
        openDialog();
        assertEquals(View.VISIBLE, dialogView("soeasy_logintypes_ll").getVisibility());
        assertEquals(View.GONE, dialogView("soeasy_accrl").getVisibility());
        click("soeasy_login_email");
        assertEquals(View.GONE, dialogView("soeasy_logintypes_ll").getVisibility());
        assertEquals("<其他登陸", text("soeasy_accswitchtypetv"));
        click("soeasy_accregistetv");
        assertEquals(View.VISIBLE, dialogView("soeasy_accnicknameet").getVisibility());
        assertEquals("<返回登陸", text("soeasy_accswitchtypetv"));
        // On the registration page the password starts out visible, and each click on the status
        // view toggles the masking.
        assertFalse(this.<EditText>dialogView("soeasy_acccodepwd").getTransformationMethod() instanceof PasswordTransformationMethod);
        click("soeasy_accpwdstatus");
        assertTrue(this.<EditText>dialogView("soeasy_acccodepwd").getTransformationMethod() instanceof PasswordTransformationMethod);
        click("soeasy_accpwdstatus");
        assertFalse(this.<EditText>dialogView("soeasy_acccodepwd").getTransformationMethod() instanceof PasswordTransformationMethod);
        click("soeasy_accswitchtypetv");
        assertEquals(View.GONE, dialogView("soeasy_accnicknameet").getVisibility());
        type("soeasy_accnameet", account);
        // The close view clears the typed name.
        click("soeasy_accclose");
        assertEquals("", text("soeasy_accnameet"));
        // From the login page, the switch text leads back to the list of login types.
        click("soeasy_accswitchtypetv");
        assertEquals(View.VISIBLE, dialogView("soeasy_logintypes_ll").getVisibility());
    }
}
