/*
 * Thin wrapper over one private SharedPreferences file named ck_sdk; every setter writes with
 * commit.
 */
package com.ck.sdk.utils.files;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences file.
 */
public class SPUtil {

    private static final String SP_NAME = "ck_sdk";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // commit rather than apply: the write reaches disk before the method returns, which blocks
        // the calling thread for that time.
        getSP(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSP(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).commit();
    }
}
