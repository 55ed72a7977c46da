package com.ck.sdk;

import android.content.Context;

/**
 * Names the carrier SDK that serves a China Mobile SIM; the name becomes the carrier suffix.
 */
public abstract class AbstractSDKType {

    /**
     * Called only when the SIM operator code is one of China Mobile's; the name returned is used
     * unchanged.
     */
    public abstract String getCMCCSDKType(Context context);
}
