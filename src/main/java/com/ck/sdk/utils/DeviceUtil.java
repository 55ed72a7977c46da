package com.ck.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    /**
     * The device id, "" when it cannot be read (no telephony or no READ_PHONE_STATE).
     */
    public static String getIMEI(Context context) {
        // Any exception is caught, so a null telephony manager also gives "" rather than a crash.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LogUtil.e("CKSDK", "fail to read device id: " + e);
            return "";
        }
    }
}
