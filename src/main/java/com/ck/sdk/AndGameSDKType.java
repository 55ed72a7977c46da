/*
 * Returns the fixed type name "CMCC_ANDGAME" from getCMCCSDKType for any Context.
 */
package com.ck.sdk;

import android.content.Context;

public class AndGameSDKType extends AbstractSDKType {

    @Override
    public String getCMCCSDKType(Context context) {
        return "CMCC_ANDGAME";
    }

}
