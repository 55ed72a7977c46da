package com.ck.sdk.utils.net;

import com.ck.sdk.CKSDK;
import com.ck.sdk.Constants;
import com.ck.sdk.bean.RequestBean;

import org.json.JSONObject;

/**
 * Builds the requests to the SDK's server, whose base URL is the developer setting CK_SERVER_URL.
 */
public class RequestParamUtil {

    public static String getServerUrl() {
        // Null when CK_SERVER_URL is not set in the developer config.
        return CKSDK.getInstance().getSDKParams().getString("CK_SERVER_URL");
    }

    /**
     * A request carrying the app id and channel.
     */
    public static RequestBean getRequestBean(String url) {
        RequestBean bean = new RequestBean(url);
        // Concatenating with "" turns the values into text; a null becomes "null".
        bean.addParam("appId", CKSDK.getInstance().getCKAppID() + "");
        bean.addParam("channel", CKSDK.getInstance().getCurrChannel() + "");
        return bean;
    }

    /**
     * data must not be null, because its toString is called. The code goes before data in the
     * body, after appId and channel.
     */
    public static RequestBean getLoginRequestBean(String code, JSONObject data) {
        RequestBean bean = getRequestBean(getServerUrl() + Constants.getloginAuthSuffix());
        bean.addParam("code", code);
        bean.addParam("data", data.toString());
        return bean;
    }
}
