package com.ck.sdk.utils;

import android.content.Context;

import com.ck.sdk.utils.files.SPUtil;

public class CommonUtil {

    private static final String TOTAL_MONEY = "total_money";

    /**
     * Adds a paid price to the stored total.
     */
    public static void SetTotalMoney(Context context, int price) {
        // The total starts at 0 when nothing is stored. For example, 600 stored plus a price of
        // 300 gives 900.
        SPUtil.setInt(context, TOTAL_MONEY, SPUtil.getInt(context, TOTAL_MONEY, 0) + price);
    }
}
