/*
 * Version check in two steps. checkUpdateApp posts the package name to the server's update
 * endpoint and stores the answer in preferences under updateApkData. analysData then compares the
 * answer's versionCode with the installed one and, if it is higher, shows a dialog whose positive
 * button opens the download URL.
 */
package com.ck.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.RequestParamUtil;

import org.json.JSONObject;

/**
 * Asks the server for the game's newest version; CKPay reads the stored answer before each pay.
 */
public class UpdateAppUtil {

    private static final String UPDATE_SUFFIX = "/ck/app/update";

    public static void checkUpdateApp(Activity activity) {
        RequestBean bean = RequestParamUtil.getRequestBean(RequestParamUtil.getServerUrl() + UPDATE_SUFFIX);
        bean.addParam("packageName", activity.getPackageName());
        HttpAsyncTask.postAndKeep(activity, bean, "updateApkData");
    }

    /**
     * True when the answer names a newer version than the installed one; the player is then
     * offered the download.
     */
    public static boolean analysData(JSONObject json, final Context context) {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable installed version counts as 0, so any positive versionCode in the
            // answer brings up the dialog.
            installed = 0;
        }
        // optInt gives 0 for a missing or non-numeric field, so such an answer reports no update;
        // e.g. installed 12 with answer 13 shows the dialog, while 12 does not.
        if (json.optInt("versionCode") <= installed) {
            return false;
        }
        final String url = json.optString("downloadUrl");
        // The negative button has no listener, so cancelling just closes the dialog; the method
        // has already returned true by then.
        new AlertDialog.Builder(context).setTitle("发现新版本 " + json.optString("versionName"))
                .setMessage("请更新游戏后再支付: " + url)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }).setNegativeButton("取消", null).create().show();
        return true;
    }
}
