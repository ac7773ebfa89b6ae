/*
 * Finds which of the dangerous permissions listed in DANGEROUS_PERMISSONS the app's manifest
 * requests, asks for them at runtime through Dexter, and reacts to the answers with dialogs whose
 * text comes from string resources looked up by name. The constructor loads all nine dialog
 * strings first. applyPemissions then builds the list with getPermissons and hands it to Dexter
 * along with a fresh DialogMultiplePermissionListener. That listener shows a rationale dialog that
 * continues or cancels the request. Once results arrive and any permission is denied, it either
 * opens the app's system settings page or finishes the activity and ends the process.
 */
package com.evletix.mzsdk.google.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * android 6.0 申请权限
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PemissionHelper {

    /**
     * Log tag shared by every log call in the helper and its inner listener.
     */
    private static final String TAG = "PemissionHelper";

    /**
     * Used for resource lookups, the package manager, Dexter, dialogs and finish(), so the helper
     * only works while this activity is alive.
     */
    private final Activity mActivity;

    /**
     * permission denied 标识码,从设置 界面回来处理用
     */
    public static final int REQUEST_CODE_PERMISSION = 2018;

    /**
     * 所有危险的权限（6.X）
     */
    private static final String[] DANGEROUS_PERMISSONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            "android.permission.READ_CELL_BROADCASTS",
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
    };

    /**
     *  权限被拒绝
     */
    private final String permissionDenied;
    /**
     * 应用必需重启
     */
    private final String restartTip;
    /**
     * 引导去设置
     */
    private final String settingTip;
    /**
     * 已知晓
     */
    private final String gotIt;
    /**
     * 设置
     */
    private final String setting;
    /**
     * 权限重新提示
     */
    private final String permissionReapply;
    /**
     * 取消
     */
    private final String cancel;
    /**
     * 确定
     */
    private final String ok;
    /**
     * 重新申请提示
     */
    private final String reapplyTip;


    /**
     * Strings are resolved eagerly by resource name. getIdentifier returns 0 for a missing name
     * and getString(0) throws, so each of the nine names below must exist as a string resource in
     * the app's package or construction fails.
     */
    public PemissionHelper(Activity context) {
        mActivity = context;

        permissionDenied = getStringRes("permissionDenied");
        restartTip = getStringRes("restartTip");
        settingTip = getStringRes("settingTip");
        gotIt = getStringRes("gotIt");
        setting = getStringRes("setting");
        permissionReapply = getStringRes("permissionReapply");
        cancel = getStringRes("cancel");
        ok = getStringRes("ok");
        reapplyTip = getStringRes("reapplyTip");
    }

    /**
     * Does nothing when getPermissons returns null (manifest unreadable or no requested
     * permissions) or an empty list (no dangerous ones).
     */
    public void applyPemissions() {
        Log.i(TAG, "-------------》调用申请权限");
        MultiplePermissionsListener dialogMultiplePermissionListener = new DialogMultiplePermissionListener(mActivity);
        List<String> permissonList = getPermissons(mActivity);
        if (permissonList != null && !permissonList.isEmpty()) {
            Log.i(TAG, "开始申请权限----》" + permissonList.toString());
            // check() only starts the request; the answers arrive later through the listener, so
            // this method returns before the user responds.
            Dexter.withActivity(mActivity).withPermissions(permissonList)
                    .withListener(dialogMultiplePermissionListener)
                    .withErrorListener(new PermissionRequestErrorListener() {
                        // Errors are only logged; no dialog is shown and the app continues.
                        @Override public void onError(DexterError error) {
                            Log.e(TAG, "----------------》获取权限失败");
                            Log.e(TAG, "There was an error: " + error.toString());
                        }
                    })
                    .check();
        }
    }

    /**
     * Reads requestedPermissions from this app's own PackageInfo and keeps those also in
     * DANGEROUS_PERMISSONS, without duplicates. For example, a manifest requesting INTERNET,
     * CAMERA and CAMERA gives [CAMERA]. It returns null if the manifest requests nothing or the
     * lookup throws.
     */
    private List<String> getPermissons(final Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> permissonList = null;
        try {
            String packageName = context.getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            String[] temp = pi.requestedPermissions;
            if (temp != null) {
                permissonList = new ArrayList<>();
                for (String permission : temp) {
                    Log.i(TAG, "当前权限为----》" + permission);

                    if (Arrays.asList(DANGEROUS_PERMISSONS).contains(permission)) {
                        Log.e(TAG, "当前应用危险权限为----》" + permission);
                        // Skipping duplicates keeps each permission in the Dexter request only
                        // once.
                        if (!permissonList.contains(permission)) {
                            permissonList.add(permission);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "----------------》获取权限失败");
            e.printStackTrace();
            // Null rather than a partial list, so applyPemissions requests nothing after a
            // failure.
            permissonList = null;
        }
        return permissonList;
    }

    /**
     * Receives Dexter's callbacks for one request; a new instance is created on every
     * applyPemissions call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    class DialogMultiplePermissionListener implements MultiplePermissionsListener {
        private final Activity activity;
        /**
         * Set on the first permanently denied permission and not cleared in this class; it selects
         * between the settings path and the exit path in the result dialog.
         */
        private boolean hasPermanentlyDeniedPermission = false;

        public DialogMultiplePermissionListener(Activity activity) {
            this.activity = activity;
        }

        /**
         * Explains why the permissions are needed and lets the user decide whether Dexter should
         * show the system prompt again.
         */
        @Override public void onPermissionRationaleShouldBeShown(final List<PermissionRequest> permissions,
                                                                 final PermissionToken token) {
            Log.i(TAG, "----------------》权限重新提示" + permissions.toString());

            new AlertDialog.Builder(activity).setTitle(permissionReapply)
                    .setIcon(getAppIcon(mActivity))
                    .setMessage(reapplyTip)
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Tells Dexter to stop this request instead of showing the system
                            // prompt.
                            token.cancelPermissionRequest();
                        }
                    }).setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Lets Dexter go on to show the system prompt.
                    token.continuePermissionRequest();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                // Also cancels when the dialog is dismissed without a button, such as by the back
                // key or an outside touch.
                @Override public void onDismiss(DialogInterface dialog) {
                    token.cancelPermissionRequest();
                }
            }).show();
        }

        /**
         * Granted permissions are only logged; the dialog appears only when at least one
         * permission was denied.
         */
        @Override public void onPermissionsChecked(final MultiplePermissionsReport report) {
            for (PermissionGrantedResponse grantedResponse : report.getGrantedPermissionResponses()) {
                Log.i(TAG, "----------------》允许权限" + grantedResponse.getPermissionName());
            }
            if (!report.getDeniedPermissionResponses().isEmpty()) {
                for (PermissionDeniedResponse deniedResponse : report.getDeniedPermissionResponses()) {
                    Log.e(TAG, "----------------》拒绝权限" + deniedResponse.getPermissionName());
                    Log.e(TAG, "----------------》是否永远拒绝权限" + deniedResponse.getPermissionName()
                            + ":" + deniedResponse.isPermanentlyDenied());
                    // A single permanent denial among several ordinary ones is enough to switch
                    // the dialog to the settings path.
                    if (deniedResponse.isPermanentlyDenied()) {
                        hasPermanentlyDeniedPermission = true;
                    }
                }

                // Non-cancelable, so the user must press its one button. If CAMERA was denied
                // normally, it shows restartTip with gotIt and exits; if it was denied with "don't
                // ask again", it shows settingTip with setting and opens the app's details page.
                new AlertDialog.Builder(activity).setTitle(permissionDenied)
                        .setIcon(getAppIcon(mActivity))
                        .setCancelable(false)
                        .setMessage(hasPermanentlyDeniedPermission ? settingTip : restartTip)
                        .setPositiveButton(hasPermanentlyDeniedPermission ? setting : gotIt, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                if (hasPermanentlyDeniedPermission) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    // Starts settings for a result with REQUEST_CODE_PERMISSION so
                                    // the host activity's onActivityResult can recognize the
                                    // return from that page.
                                    activity.startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                                } else {
                                    dialog.dismiss();
                                    // The activity is finished and then the process exits with
                                    // status 1.
                                    mActivity.finish();
                                    System.exit(1);
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Looks up the id by name in the app's own package, then reads the string.
     */
    private String getStringRes(String name) {
        return mActivity.getResources().getString(getResIdByName(mActivity, name, "string"));
    }

    private int getResIdByName(Context mContext, String strRName, String strResType) {
        return mContext.getResources().getIdentifier(strRName, strResType, mContext.getPackageName());
    }

    /**
     * Returns null when the package manager cannot find this app's package.
     */
    public static Drawable getAppIcon(Context context) {
        Drawable drawable = null;
        try {
            drawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

}
