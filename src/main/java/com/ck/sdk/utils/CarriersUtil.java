package com.ck.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ck.sdk.AbstractSDKType;

import java.util.Arrays;
import java.util.List;

/**
 * Tells the carrier of the SIM by its operator code (MCC + MNC).
 */
public class CarriersUtil {

    /**
     * Codes are MCC 460 followed by the MNC, for example "46002" for China Mobile.
     */
    private static final List<String> CMCC = Arrays.asList("46000", "46002", "46004", "46007", "46008");
    private static final List<String> CUCC = Arrays.asList("46001", "46006", "46009");
    private static final List<String> CTCC = Arrays.asList("46003", "46005", "46011");

    /**
     * The carrier suffix: for China Mobile the SDK type's name when one is given, else CMCC, CUCC,
     * CTCC or UNKNOWN.
     */
    public static String getCarriersType(Context context, AbstractSDKType sdkType) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null without a telephony service and empty without a SIM; neither is in any list, so
        // both give "UNKNOWN".
        String operator = tm == null ? null : tm.getSimOperator();
        LogUtil.i("CKSDK", "sim operator: " + operator);
        if (CMCC.contains(operator)) {
            // Without an SDK type the suffix falls back to plain "CMCC".
            return sdkType != null ? sdkType.getCMCCSDKType(context) : "CMCC";
        }
        if (CUCC.contains(operator)) {
            return "CUCC";
        }
        if (CTCC.contains(operator)) {
            return "CTCC";
        }
        return "UNKNOWN";
    }
}
