/*
 * Singleton that posts a request built by RequestParamUtil to the switch URL from CKSDK, and on a
 * background thread stores the JSON answer in preferences; a null or empty URL skips the fetch.
 */
package com.ck.sdk.utils;

import android.text.TextUtils;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.RequestParamUtil;

/**
 * Fetches the switch settings from CKSDK.getSdkSwichUrl() and keeps them as "sdkSwitchCfg".
 */
public class GetCfgParamUtil {

    private static GetCfgParamUtil instance;

    private GetCfgParamUtil() {

    }

    public static GetCfgParamUtil getInstance() {
        if (instance == null) {
            instance = new GetCfgParamUtil();
        }
        return instance;
    }

    public void getCfgparam() {
        String url = CKSDK.getInstance().getSdkSwichUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Returns at once; the stored value changes later, and a failed request keeps any earlier
        // value.
        HttpAsyncTask.postAndKeep(CKSDK.getInstance().getContext(), RequestParamUtil.getRequestBean(url), "sdkSwitchCfg");
    }
}
