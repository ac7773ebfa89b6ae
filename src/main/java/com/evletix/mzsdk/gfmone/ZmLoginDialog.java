/*
 * Shows a login dialog where the user picks Google, Facebook, guest or account login, and then
 * logs in or registers with an account and password through a JSON HTTP endpoint. Layouts, views,
 * strings and drawables are found by name at runtime through getResIdByName, so they come from the
 * host package's resources. The current form is recorded only in the text of
 * soeasy_accswitchtypetv: onClick compares that text with the loaded tip strings to decide which
 * form to show next and whether the confirm button logs in or registers. Requests run on a new
 * background thread, and their results are posted back to mView for UI changes and LoginCallback
 * notifications.
 */
package com.evletix.mzsdk.gfmone;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host should call setLoginCallback before the user acts. With no callback, Google, Facebook
 * and guest choices do nothing and login results go unreported, though a successful login still
 * saves the account and closes the dialog.
 */
public class ZmLoginDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Log tag for every Log call in this class except httpGet, which logs under its own tag.
     */
    private static final String TAG = "GB" + ZmLoginDialog.class.getSimpleName();

    /**
     * Login and registration are both POSTed to this single endpoint. The operation is chosen by
     * the "method" field of the JSON body, not by the URL.
     */
    public static final String BASE_URL = "https://sdk-server.example/vnOfficialWeb/do";
    public static final String METHOD_ADULT_CHECK = "getUserAge";
    /**
     * Values for the body's "method" field: toLoginOrRegi sends METHOD_LOGIN when logging in and
     * METHOD_REGISTE when registering.
     */
    public static final String METHOD_LOGIN = "userLogin";
    public static final String METHOD_REGISTE = "getRegistration";
    public static final String METHOD_AGE_SUBMIT = "setUserAge";
    public static final String PK = "zmopenuser";

    private TextView soeasy_title;
    private RelativeLayout soeasy_accrl;
    private EditText soeasy_accnameet;  //输入账号
    private EditText soeasy_acccodepwd;  //输入密码
    private ImageView soeasy_accclose;
    private ImageView soeasy_accpwdstatus;
    private Button soeasy_accsurebtn;   //登陆游戏按钮
    private TextView soeasy_acccodetiptv;
    private TextView soeasy_accregistetv; //注册账号
    private TextView soeasy_accswitchtypetv;  //切换登录
    private EditText soeasy_accnicket; //注册的昵称
    private TextView soeasy_regisucctv; //注册成功的提示
    private LinearLayout soeasy_logintypes_ll; //登录方式布局
    private TextView soeasy_login_youke; //游客登陆
    private RelativeLayout soeasy_rootView; //根布局，用于修改背景色
    private ImageView soeasy_login_email, soeasy_login_google, soeasy_login_fb; //登录方式
    private ProgressBar soeasy_progressbar;

    /**
     * Defaults used until initData replaces each one from string resources. This field and the
     * next three also act as mode markers: onClick compares the switch link's text against them.
     */
    private String phonelogintip = "動態密碼登陸>";
    private String accountlogintip = "賬號密碼登陸>";
    private String backtologin = "<返回登陸";
    private String backtotypes = "<其他登陸";
    private String logintogame = "登陸游戲";
    private String hintaccname = "请输入6-16的字母或数字,首位只能为字母";
    private String hintpwdname = "請輸入6-12位密碼";
    private String getcode = "获取验证码";
    private String hintnickname = "请输入昵称";
    private String regiSucc = "註冊成功";
    private String regiFailTip = "註冊失敗請重試";
    private String loginFailTip = "登录失败";
    private String accountExsitTip = "账号已存在";
    private String requestExceptionTip = "請求異常";
    private String inputEmailAdrTip = "請輸入信\u200b\u200b箱";
    private String inputPwdTip = "請輸入密碼";
    private String regiAccountTip = "註冊賬號";
    private String accountNoActived = "該賬號未激活,請先去信箱激活!";

    /**
     * Root of the inflated layout. Besides holding the views, it is the handler used by post and
     * postDelayed to bring network results and timer ticks back to the UI thread.
     */
    private View mView;
    /**
     * Listener supplied by the host through setLoginCallback. It may be null, so every call on it
     * is guarded.
     */
    private LoginCallback mLoginCallback;

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 stops the activity behind the dialog from being darkened. This is done
        // in onStart because the dialog's window is available by then.
        params.dimAmount = 0;
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which is why this
        // runs in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//除去头部titlebar
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));// 设置对话框背景透明

        // Inflates only on the first call; later calls reuse the same view tree.
        if (mView == null) {
            mView = inflater.inflate(getResIdByName(this.getActivity(), "soeasy_login_layout_yn", "layout"), container);
        }
        // Strings are loaded before any click can run the mode-switch methods, because those
        // methods and onClick's text comparisons rely on the loaded values.
        initData();
        initView();
        return mView;
    }

    /**
     * Replaces every default text with the resource of the same role. A missing name makes
     * getIdentifier return 0, and getString(0) then throws, so each of these names must exist in
     * the host's string resources.
     */
    private void initData() {
        phonelogintip = getStringRes("zm_res_phonelogintip");
        accountlogintip = getStringRes("zm_res_accountlogintip");
        backtologin = getStringRes("zm_res_backtologin");
        backtotypes = getStringRes("zm_res_backtotypes");
        logintogame = getStringRes("zm_res_logintogame");
        hintaccname = getStringRes("zm_res_hintaccname");
        hintnickname = getStringRes("zm_res_hintnickname");
        hintpwdname = getStringRes("zm_res_hintpwdname");
        getcode = getStringRes("zm_res_getcode");
        regiSucc = getStringRes("zm_res_regiSucc");
        regiFailTip = getStringRes("zm_res_regiFailTip");
        loginFailTip = getStringRes("zm_res_loginFailed");
        accountExsitTip = getStringRes("zm_res_accoutExsit");
        requestExceptionTip = getStringRes("zm_res_requestExceptionTip");
        inputEmailAdrTip = getStringRes("zm_res_inputEmailAdrTip");
        inputPwdTip = getStringRes("zm_res_inputPwdTip");
        regiAccountTip = getStringRes("zm_res_regiAccountTip");
        accountNoActived = getStringRes("zm_res_accountNoActived");

    }

    /**
     * Finds each view by its id name and registers this dialog as the click listener on the views
     * that onClick handles. The input fields, containers, title, progress bar and success label
     * get no listener.
     */
    private void initView() {
        soeasy_accrl = (RelativeLayout) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_accrl", "id"));
        soeasy_accnameet = (EditText) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_accnameet", "id"));
        soeasy_accnicket = (EditText) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_accnicknameet", "id"));
        soeasy_acccodepwd = (EditText) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_acccodepwd", "id"));
        soeasy_accclose = (ImageView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_accclose", "id"));
        soeasy_accclose.setOnClickListener(this);
        soeasy_accpwdstatus = (ImageView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_accpwdstatus", "id"));
        soeasy_accpwdstatus.setOnClickListener(this);
        soeasy_accsurebtn = (Button) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_accsurebtn", "id"));
        soeasy_accsurebtn.setOnClickListener(this);
        soeasy_acccodetiptv = (TextView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_acccodetiptv", "id"));
        soeasy_acccodetiptv.setOnClickListener(this);
        soeasy_accregistetv = (TextView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_accregistetv", "id"));
        soeasy_accregistetv.setOnClickListener(this);
        soeasy_accswitchtypetv = (TextView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_accswitchtypetv", "id"));
        soeasy_accswitchtypetv.setOnClickListener(this);
        soeasy_logintypes_ll = (LinearLayout) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_logintypes_ll", "id"));

        soeasy_login_email = (ImageView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_login_email", "id"));
        soeasy_login_email.setOnClickListener(this);
        soeasy_login_google = (ImageView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_login_google", "id"));
        soeasy_login_google.setOnClickListener(this);
        soeasy_login_fb = (ImageView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_login_fb", "id"));
        soeasy_login_fb.setOnClickListener(this);
        soeasy_login_youke = (TextView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_login_youke", "id"));
        soeasy_login_youke.setOnClickListener(this);

        soeasy_progressbar = (ProgressBar) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_progressbar", "id"));

        soeasy_regisucctv = (TextView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_regisucctv", "id"));
        soeasy_title = (TextView) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_title", "id"));
        soeasy_rootView = (RelativeLayout) mView.findViewById(getResIdByName(this.getActivity(), "soeasy_rootView", "id"));

    }

    /**
     * Needs the fragment to be attached, because getActivity() is null before attach and after
     * detach. Each value is logged.
     */
    private String getStringRes(String name) {
        String str = getActivity().getResources().getString(getResIdByName(this.getActivity(), name, "string"));
        Log.e(TAG, "----------------》String =" + str);
        return str;
    }

    /**
     * Uses getIdentifier instead of generated R fields, so resources are looked up in whatever
     * package the context belongs to. The call returns 0 when no resource of that name and type
     * exists.
     */
    private int getResIdByName(Context mContext, String name, String defType) {
        int resid = mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
        Log.e(TAG, "----------------》资源id=" + resid);
        return resid;
    }


    /**
     * Dispatches a click by comparing the clicked view with the stored view fields by identity.
     * Only one branch runs per click.
     */
    @Override

    public void onClick(View v) {
        if (v == soeasy_login_email) {
            // The email icon leaves the method list for the account login form.
            changeToLogin();
        } else if (v == soeasy_login_google) { //Google 登陆
            // Google and Facebook sign-in are left to the host. The dialog only reports the chosen
            // type and stays open.
            if (mLoginCallback != null)
                mLoginCallback.loginType(LoginCallback.TYPE_GOOGLE);
        } else if (v == soeasy_login_fb) {       //  Facabook 登录
            if (mLoginCallback != null)
                mLoginCallback.loginType(LoginCallback.TYPE_FACEBOOK);
        } else if (v == soeasy_login_youke) { //游客登录
            changeToYouKe();
        } else if (v == soeasy_accclose) {
            // The close icon only clears the account field.
            soeasy_accnameet.setText("");
        } else if (v == soeasy_acccodetiptv) {  //点击获取验证码
            // On an invalid number, checkPhoneNumber shows a toast and nothing else happens.
            if (checkPhoneNumber()) {  //检查电话号码是否合法
                final String phone = soeasy_accnameet.getText().toString();
            }
        } else if (v == soeasy_accpwdstatus) {  //切换明文密码
            // Activated means the password is currently shown. The transformation is chosen from
            // the old state (shown leads back to masked), then the flag is flipped, and the icon
            // is chosen from the new state.
            soeasy_acccodepwd.setTransformationMethod(soeasy_accpwdstatus.isActivated() ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            soeasy_accpwdstatus.setActivated(!soeasy_accpwdstatus.isActivated());
            soeasy_accpwdstatus.setImageResource(soeasy_accpwdstatus.isActivated() ? getResIdByName(this.getActivity(), "soeasy_pwd_visibale", "drawable") : getResIdByName(this.getActivity(), "soeasy_pwd_hidden", "drawable"));
            // Moves the cursor back to the end of the text after the transformation changes.
            soeasy_acccodepwd.setSelection(soeasy_acccodepwd.getText().length());
        } else if (v == soeasy_accregistetv) {//注册账号
            changeToRegiste();
        } else if (v == soeasy_accswitchtypetv) {//切换登录方式
            // The link's current text names where it leads. The phone tip goes to phone login, the
            // account tip and backtologin go to account login, and backtotypes goes to the method
            // list. Text that matches none of these does nothing.
            if (phonelogintip.equals(soeasy_accswitchtypetv.getText().toString()))
                changeToPhoneLogin();
            else if (accountlogintip.equals(soeasy_accswitchtypetv.getText().toString()))
                changeToLogin();
            else if (backtologin.equals(soeasy_accswitchtypetv.getText().toString()))
                changeToLogin();
            else if (backtotypes.equals(soeasy_accswitchtypetv.getText().toString()))
                changeToTypes();
        } else if (v == soeasy_accsurebtn) {  //点击登录游戏
            // isNull stays true unless one of the branches below validates, and only then is a
            // request sent. The link text identifies the form: changeToLogin leaves it as
            // backtotypes and changeToRegiste sets backtologin. In phone-login mode it reads
            // accountlogintip, so neither branch matches.
            boolean isLogin = false;
            boolean isNull = true;
            if (backtotypes.equals(soeasy_accswitchtypetv.getText().toString())) {  //点击确认登录
                // The checks run in order and stop at the first failure, so only that check's
                // toast appears.
                if (checkAccountName()) {
                    if (checkPwd()) {
                        //检查用户输入是否合法
                        isLogin = true;
                        isNull = false;
                    }
                }
            } else if (backtologin.equals(soeasy_accswitchtypetv.getText().toString())) { //点击账号注册
                // The && chain short-circuits the same way: account, then password, then nickname.
                if (checkAccountName() && checkPwd() && checkNick()) {
                    // isLogin false selects registration in toLoginOrRegi.
                    isLogin = false;
                    isNull = false;
                }
            }
            if (!isNull) {
                //上传账号、密码、昵称及是否登陆（true#登陆，false#注册）到服务器
                final String accname = soeasy_accnameet.getText().toString();
                final String pwd = soeasy_acccodepwd.getText().toString();
                // The nickname is read in both modes, but toLoginOrRegi sends it only for
                // registration.
                final String nick = soeasy_accnicket.getText().toString();
                mailToLoginOrRegi(accname, pwd, nick, isLogin);
            }
        }
    }


    //登陆/注册
    private void mailToLoginOrRegi(String accname, String pwd, String nick, boolean isLogin) {
        // Forwards to toLoginOrRegi unchanged.
        toLoginOrRegi(accname, pwd, nick, isLogin);

    }

    //登陆或注册的请求发起
    private void toLoginOrRegi(final String accname, final String pwd, final String nick, final boolean isLogin) {
        // The bar is hidden again on the UI thread once httpPost returns, whether it returned a
        // body or null.
        soeasy_progressbar.setVisibility(View.VISIBLE);
        // Login body example: {"method":"userLogin","params":{"account":"a12345","password":"<md5
        // hex>","type":"1"}}. For registration the method is getRegistration, and "nickname" is
        // sent in place of "type".
        final JSONObject josnParams = new JSONObject();
        try {
            josnParams.put("method", isLogin ? METHOD_LOGIN : METHOD_REGISTE);
            JSONObject values = new JSONObject();
            values.put("account", accname);
            // The password goes out as the 32-character lowercase hex MD5 digest produced by md5,
            // never as typed.
            values.put("password", md5(pwd));
            if (isLogin)
                values.put("type", "1");
            else
                values.put("nickname", nick);
            josnParams.put("params", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Network work runs on a new thread because Android forbids network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // httpPost returns null on any failure, and the null check below turns that into
                // the request-exception toast.
                final String result = httpPost(BASE_URL, josnParams.toString());
                Log.i(TAG, "RESULT=" + result);
                // Views may only be changed on the UI thread, so the result is handled in a
                // runnable posted to mView.
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        soeasy_progressbar.setVisibility(View.GONE);
                        try {
                            if (result != null) {
                                JSONObject results = new JSONObject(result);
                                // From here on, result names the nested "result" object rather
                                // than the response text. If that key is missing, getJSONObject
                                // throws, and the catch below shows the request-exception toast.
                                JSONObject result = results.getJSONObject("result");
                                // A missing code defaults to "", which never equals "0", so it is
                                // treated as a failure.
                                String code = result.optString("code", "");
                                String uid = result.optString("uid", "");
                                if (isLogin) {
                                    // Code "0" means success for both login and registration.
                                    if ("0".equals(code)) {
                                        if (mLoginCallback != null)
                                            mLoginCallback.loginSucc(uid);
                                        // The account and the password as typed (not the hash) are
                                        // saved so that changeToLogin can prefill the form next
                                        // time.
                                        saveToFile(accname, pwd);
                                        // Closes the dialog after the callback has run and the
                                        // save has started.
                                        dismiss(); //登陆成功后，将登陆框Dialog干掉
                                    } else {
                                        if (mLoginCallback != null)
                                            mLoginCallback.loginFail(code, loginFailTip);
                                    }
                                } else {
                                    if ("0".equals(code)) {
                                        //发送注册事件给AF服务器，普通注册
                                        Map<String, Object> eventValue = new HashMap<String, Object>();
                                        // Reports a completed registration to AppsFlyerLib, using
                                        // the default registration method.
                                        eventValue.put("af_registration_method", "Defalut");
                                        AppsFlyerLib.getInstance().trackEvent(mView.getContext(), "af_complete_registration", eventValue);
                                        Toast.makeText(mView.getContext(), regiSucc, Toast.LENGTH_LONG).show();
                                        soeasy_regisucctv.setVisibility(View.VISIBLE);
                                        // The button becomes a non-clickable success label. Only
                                        // changeToLogin makes it clickable again.
                                        soeasy_accsurebtn.setText(regiSucc);
                                        soeasy_accsurebtn.setClickable(false);
                                    } else if ("1".equals(code)) { //账号已存在
                                        Toast.makeText(mView.getContext(), accountExsitTip, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(mView.getContext(), regiFailTip, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                // A null body, meaning the request itself failed, shows the
                                // request-exception toast.
                                Toast.makeText(mView.getContext(), requestExceptionTip, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mView.getContext(), requestExceptionTip, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * 将当前成功登陆的账号，保存到本地配置中
     *
     * @param accname
     * @param pwd
     */
    private void saveToFile(final String accname, final String pwd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "context=" + mView.getContext());
                try {
                    ZmSoYiPreferences.getInstance(mView.getContext()).setUserInfo(accname, pwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 取消发送验证码的定时器
     */
    private void cancelTimer() {
        // Only sets the flag. The next timer tick sees it and resets the label, so the countdown
        // stops at most one second later.
        isCancel = true;
    }

    /**
     * Seconds left on the verification-code countdown. It is decremented after each display and
     * reset to 59 when the countdown ends.
     */
    private int time = 59;
    private boolean isCancel = false;
    /**
     * Each tick shows time and then decrements it. Starting from 59 the label shows 59s, 58s … 2s,
     * one per second. On the tick where time is 1, or once isCancel is set, the counter, the flag,
     * the clickability and the text reset.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (time != 1 && !isCancel) {
                soeasy_acccodetiptv.setText(String.valueOf(time--) + "s");
                mView.postDelayed(this, 1000);
            } else {  //定时结束，恢复获取验证码
                time = 59;
                isCancel = false;
                soeasy_acccodetiptv.setClickable(true);
                soeasy_acccodetiptv.setText(getcode);

            }
        }
    };

    /**
     * 启动验证的定时器
     */
    private void startValidCodeTimer() {
        // The label becomes non-clickable at once, but the first tick comes after one second, so
        // the old text stays visible for that second.
        isCancel = false;
        soeasy_acccodetiptv.setClickable(false);
        mView.postDelayed(runnable, 1000);
    }

    /**
     * 检查账号格式：信箱，或6-16位字母或数字且首位只能为字母
     *
     * @return
     */
    private boolean checkAccountName() {
        // Accepts either 6 to 16 letters or digits starting with a letter, or an email address.
        // For example, "a12345" passes, while "1abcde" and "abc" fail both tests. String.matches
        // requires the whole string to match.
        boolean checkRes = false;
        String accountName = soeasy_accnameet.getText().toString();
        String regEx = "^[a-zA-Z][a-zA-Z0-9]{5,15}";
        if (TextUtils.isEmpty(accountName) || !(accountName.matches(regEx) || Patterns.EMAIL_ADDRESS.matcher(accountName).matches())) {
            checkRes = false;
            Toast.makeText(getActivity(), hintaccname, Toast.LENGTH_LONG).show();
        } else {
            checkRes = true;
        }
        return checkRes;
    }

    /**
     * Requires exactly 11 characters, all digits. For example, "12345678901" passes, while
     * "1234567890a" fails at the digit test and "123" fails at the length test.
     */
    private boolean checkPhoneNumber() {
        boolean checkRes = false;
        String phonenumber = soeasy_accnameet.getText().toString();
        if (TextUtils.isEmpty(phonenumber) || phonenumber.length() != 11) {
            checkRes = false;
            Toast.makeText(getActivity(), "手机号码输入有误", Toast.LENGTH_LONG).show();
        } else {
            if (!phonenumber.matches("[0-9]+")) {
                checkRes = false;
                Toast.makeText(getActivity(), "手机号码输入有误", Toast.LENGTH_LONG).show();
            } else {
                checkRes = true;
            }
        }
        return checkRes;

    }

    /**
     * Accepts any non-empty text in the password/code field and shows a toast otherwise.
     */
    private boolean checkCode() {
        boolean checkRes = false;
        String pwd = soeasy_acccodepwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            checkRes = false;
            Toast.makeText(getActivity(), "验证码输入有误", Toast.LENGTH_LONG).show();
        } else {
            checkRes = true;
        }
        return checkRes;
    }


    /**
     * The nickname only has to be non-empty.
     */
    private boolean checkNick() {
        boolean checkRes = false;
        String nick = soeasy_accnicket.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            checkRes = false;
            Toast.makeText(getActivity(), hintnickname, Toast.LENGTH_LONG).show();
        } else {
            checkRes = true;
        }
        return checkRes;
    }

    /**
     * Length must be 6 to 12 inclusive, with any characters allowed. For example, "abc12" (5)
     * fails, "abcdef" (6) passes, and 13 characters fail.
     */
    private boolean checkPwd() {
        boolean checkRes = false;
        String pwd = soeasy_acccodepwd.getText().toString();
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 12) {
            checkRes = false;
            Toast.makeText(getActivity(), hintpwdname, Toast.LENGTH_LONG).show();
        } else {
            checkRes = true;
        }
        return checkRes;
    }

    //游客登陆
    private void changeToYouKe() {
        //游客登录
        if (mLoginCallback != null) {
            // A guest logs in with the device id as the user id. With no callback set, nothing
            // happens and the dialog stays open.
            mLoginCallback.loginSucc(DeviceUuidFactory.getInstance(getActivity()).getDeviceuid());
            dismiss();
        }
    }

    /**
     * Shows the list of login methods with its own background and hides the title and every
     * account-form control.
     */
    private void changeToTypes() {
        soeasy_logintypes_ll.setVisibility(View.VISIBLE);
        soeasy_rootView.setBackgroundResource(getResIdByName(getActivity(), "soeasy_login_type_bg", "drawable"));
        soeasy_title.setVisibility(View.GONE);

        soeasy_accrl.setVisibility(View.GONE);
        soeasy_accsurebtn.setVisibility(View.GONE);
        soeasy_accswitchtypetv.setVisibility(View.GONE);
        soeasy_accregistetv.setVisibility(View.GONE);

    }

    /**
     * Shows the account login form, prefilled from the preferences that saveToFile writes after a
     * successful login.
     */
    private void changeToLogin() {

        soeasy_title.setVisibility(View.VISIBLE);
        soeasy_rootView.setBackgroundResource(getResIdByName(getActivity(), "soeasy_zmcolor_bg", "drawable"));
        soeasy_logintypes_ll.setVisibility(View.GONE);
        soeasy_login_youke.setVisibility(View.GONE);
        soeasy_accrl.setVisibility(View.VISIBLE);
        soeasy_accsurebtn.setVisibility(View.VISIBLE);
        soeasy_accswitchtypetv.setVisibility(View.GONE);
        soeasy_regisucctv.setVisibility(View.GONE);
        soeasy_accnicket.setVisibility(View.GONE);
        String accname = ZmSoYiPreferences.getInstance(getActivity()).getUserAcc();
        String accpwd = ZmSoYiPreferences.getInstance(getActivity()).getUserPwd();
        soeasy_accnameet.setText(accname);
        soeasy_acccodepwd.setText(accpwd);
        soeasy_acccodepwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        soeasy_accclose.setVisibility(View.VISIBLE);
        soeasy_accpwdstatus.setActivated(false);
        // With activated set to false just above, this always picks the hidden-password icon.
        soeasy_accpwdstatus.setImageResource(soeasy_accpwdstatus.isActivated() ? getResIdByName(this.getActivity(), "soeasy_pwd_visibale", "drawable") : getResIdByName(this.getActivity(), "soeasy_pwd_hidden", "drawable"));
        soeasy_accpwdstatus.setVisibility(View.GONE);
        soeasy_accregistetv.setVisibility(View.VISIBLE);
        soeasy_acccodetiptv.setVisibility(View.GONE);
        soeasy_accswitchtypetv.setText(phonelogintip);
        soeasy_accsurebtn.setText(logintogame);
        // Restores the button that a successful registration made non-clickable.
        soeasy_accsurebtn.setClickable(true);
        soeasy_accnameet.setHint(inputEmailAdrTip);
        soeasy_acccodepwd.setHint(inputPwdTip);
        // This later setText replaces the phone tip set above. The link ends up as backtotypes,
        // the marker onClick uses to recognise the login form.
        soeasy_accswitchtypetv.setText(backtotypes);
        soeasy_accswitchtypetv.setVisibility(View.VISIBLE);


    }

    /**
     * Clears the fields and shows the password unmasked, with the activated flag and icon matching
     * that state. Setting the link to backtologin is what makes the confirm button register.
     */
    private void changeToRegiste() {//注册页面
        soeasy_accnameet.setText("");
        soeasy_acccodepwd.setText("");
        soeasy_acccodepwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        soeasy_accclose.setVisibility(View.GONE);
        soeasy_accnicket.setVisibility(View.VISIBLE);
        soeasy_accpwdstatus.setActivated(true);
        soeasy_accpwdstatus.setImageResource(soeasy_accpwdstatus.isActivated() ? getResIdByName(this.getActivity(), "soeasy_pwd_visibale", "drawable") : getResIdByName(this.getActivity(), "soeasy_pwd_hidden", "drawable"));
        soeasy_accpwdstatus.setVisibility(View.VISIBLE);
        soeasy_accregistetv.setVisibility(View.GONE);
        soeasy_acccodetiptv.setVisibility(View.GONE);
        soeasy_accswitchtypetv.setText(backtologin);
        soeasy_accswitchtypetv.setVisibility(View.VISIBLE);
        soeasy_accsurebtn.setText(regiAccountTip);
        soeasy_accnameet.setHint(inputEmailAdrTip);
        soeasy_accnicket.setHint(hintnickname);
        soeasy_acccodepwd.setHint(hintpwdname);
        soeasy_regisucctv.setVisibility(View.GONE);

    }

    /**
     * Switches the fields to phone number and verification code and shows the get-code label. The
     * link text accountlogintip lets onClick switch back to account login.
     */
    private void changeToPhoneLogin() {

        soeasy_accnameet.setText("");
        soeasy_acccodepwd.setText("");
        soeasy_acccodepwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        soeasy_accclose.setVisibility(View.GONE);
        soeasy_accpwdstatus.setVisibility(View.GONE);
        soeasy_acccodetiptv.setVisibility(View.VISIBLE);
        soeasy_acccodetiptv.setText(getcode);
        soeasy_accregistetv.setVisibility(View.VISIBLE);
        soeasy_accswitchtypetv.setText(accountlogintip);
        soeasy_accsurebtn.setText(logintogame);
        soeasy_accnameet.setHint("请输入手机号码");
        soeasy_acccodepwd.setHint("请输入验证码");

    }

    /**
     * 设置登录回调函数
     *
     * @param mlc
     */
    public void setLoginCallback(LoginCallback mlc) {
        // Replaces any earlier callback. Passing null is allowed, because every use is guarded.
        this.mLoginCallback = mlc;
    }


    /**
     * Contract between this dialog and the host: loginType for Google or Facebook, loginSucc with
     * a uid or device id, and loginFail with the server code and a localized message.
     */
    public interface LoginCallback {
        /**
         * Values passed to loginType, which the host tells apart by value.
         */
        int TYPE_GOOGLE = 14;
        int TYPE_FACEBOOK = 64206;

        /**
         * 点击Google 或 Facabook 方式登陆
         *
         * @param type
         */
        void loginType(int type);

        /**
         * 登陆成功
         *
         * @param uid
         */
        void loginSucc(String uid);

        /**
         * 登陆失败
         *
         * @param code
         * @param msg
         */
        void loginFail(String code, String msg);
    }


    /**
     * Returns "" for null or empty input and also if MD5 is unavailable. Otherwise it returns 32
     * lowercase hex characters built from the string's default-charset bytes.
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        final String MD5 = "MD5";
        try {
            // 创建具有指定算法名称的信息摘要
            MessageDigest md = MessageDigest.getInstance(MD5);
            // 使用指定的字节数组对摘要进行最后更新
            byte[] results = md.digest(str.getBytes());
            // 将得到的字节数组变成字符串返回
            String resultString = "";
            for (byte b : results) {
                // Masking with 0xff turns a signed byte into 0 to 255. For example, -1 becomes
                // 255, which gives "ff".
                int number = b & 0xff;
                String str2 = Integer.toHexString(number);
                // Pads single-digit values, so 0x0a gives "0a" rather than "a" and every byte adds
                // exactly two characters.
                if (str2.length() == 1) {
                    str2 = "0" + str2;
                }
                resultString += str2;
            }
            return resultString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Appends "?" and param to the URL as given, so param must already be encoded. Returns the
     * body, or null if any exception occurs.
     */
    public static String httpGet(String baseUrl, String param) {
        InputStreamReader isr = null;
        HttpURLConnection httpUrlCon = null;
        String result = null;
        baseUrl = baseUrl + "?" + param;
        Log.i("MZSDK", baseUrl);
        try {
            URL url = new URL(baseUrl);
            httpUrlCon = (HttpURLConnection) url.openConnection();
            isr = new InputStreamReader(httpUrlCon.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuffer strBuffer = new StringBuffer();
            String line = null;
            // readLine drops line breaks, so the returned body has its lines joined with no
            // separators.
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line);
            }
            result = strBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpUrlCon != null) {
                httpUrlCon.disconnect();
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Sends param as the request body and returns the response read as UTF-8, or null on any
     * exception. Error statuses make getInputStream throw, so they also end in null.
     */
    public static String httpPost(String strUrl, String param) {
        InputStreamReader isr = null;
        HttpURLConnection httpUrlCon = null;
        String result = null;
        try {
            URL url = new URL(strUrl);
            httpUrlCon = (HttpURLConnection) url.openConnection();

            httpUrlCon.setDoOutput(true);
            httpUrlCon.setDoInput(true);
            httpUrlCon.setRequestMethod("POST");
            httpUrlCon.setUseCaches(false);
            httpUrlCon.setRequestProperty("Content-Type", "application/Json; charset=UTF-8");
            // Writing and closing the body before getInputStream sends the request; reading the
            // response afterwards waits for the server.
            OutputStream os = httpUrlCon.getOutputStream();
            os.write(param.getBytes());
            os.flush();
            os.close();
            isr = new InputStreamReader(httpUrlCon.getInputStream(), "UTF-8");

            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuffer strBuffer = new StringBuffer();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line);
            }
            result = strBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, releasing the connection and then the reader.
            if (httpUrlCon != null) {
                httpUrlCon.disconnect();
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
